/*
 * Converts points and rectangles between a page's PDF coordinates and view coordinates using the
 * page's PDF-to-view matrix. The view-to-PDF direction uses the inverted matrix. Points are
 * overwritten in place.
 */
package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

/** Conversions between view coordinates and PDF coordinates of a page, given its PDF-to-view matrix. */
object TransformationUtils {
    /** Converts [point], in place, from view to PDF coordinates. */
    @JvmStatic
    fun convertViewPointToPdfPoint(point: PointF, pdfToViewTransformation: Matrix) {
        // The inverse is computed again on every call, and the matrix passed in is never changed.
        mapPoint(point, inverse(pdfToViewTransformation))
    }

    /** Converts [point], in place, from PDF to view coordinates. */
    @JvmStatic
    fun convertPdfPointToViewPoint(point: PointF, pdfToViewTransformation: Matrix) {
        mapPoint(point, pdfToViewTransformation)
    }

    /** Writes [viewRect] in PDF coordinates, top greater than bottom, to [outPdfRect]. */
    @JvmStatic
    fun convertViewRectToPdfRect(viewRect: RectF, outPdfRect: RectF, pdfToViewTransformation: Matrix) {
        // mapRect writes a sorted rectangle whose top value is below its bottom value;
        // flipVertical then brings it into PDF order, with top greater than bottom.
        inverse(pdfToViewTransformation).mapRect(outPdfRect, viewRect)
        outPdfRect.flipVertical()
    }

    private fun inverse(matrix: Matrix): Matrix = Matrix().also { matrix.invert(it) }

    private fun mapPoint(point: PointF, matrix: Matrix) {
        // Matrix maps points as interleaved x, y floats.
        val coordinates = floatArrayOf(point.x, point.y)
        matrix.mapPoints(coordinates)
        point.set(coordinates[0], coordinates[1])
    }
}
