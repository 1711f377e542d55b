package com.pspdfkit.internal.views.page.handler.utils

import android.graphics.PointF
import com.pspdfkit.internal.utilities.MathUtils

/** Snaps a point of a measurement to the nearest of [snapPoints] (PDF) closer than [snapDistance] points. */
class MeasurementSnappingHandler(private val snapPoints: List<PointF>, private val snapDistance: Float) {
    /** The snapped point, or null where no snap point is near enough. */
    fun snapPdfPoint(point: PointF): PointF? = snapPoints
        .map { it to MathUtils.getDistanceBetweenPointsSqr(point.x, point.y, it.x, it.y) }
        .filter { it.second <= snapDistance * snapDistance }
        .minByOrNull { it.second }
        ?.let { PointF(it.first.x, it.first.y) }
}
