/*
 * Turns drags on a page into erasing of its ink annotations. While attached, each gesture from
 * ACTION_DOWN to ACTION_UP erases at the touched point and at steps from the previous point, then
 * asks the page layout to redraw. That redraw shows a circle of the eraser radius at the last
 * point. Erasing works in PDF coordinates: the view radius is scaled by the current page-to-view
 * matrix before the ink lines are cut.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.internal.annotations.shapes.helpers.eraseLines
import com.pspdfkit.internal.utilities.TransformationUtils
import kotlin.math.ceil
import kotlin.math.hypot

/**
 * Erases the parts of the page's ink annotations that a drag passes over: a line crossed in its middle becomes two
 * lines, and an ink annotation with nothing left leaves the page.
 */
internal class EraserModeHandler : PageModeHandler {
    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.ERASER

    /**
     * Null while detached, and then every touch is refused.
     */
    private var pageLayout: PageLayout? = null
    /**
     * The last erased point in view pixels, which is also the circle's centre.
     */
    private val lastPoint = PointF()
    /**
     * True from DOWN until UP or CANCEL; moves are erased and the circle is drawn only while it is
     * true.
     */
    private var isErasing = false
    /**
     * Reused for each transform query, to avoid a new Matrix per touch.
     */
    private val matrix = Matrix()
    private val paint = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 1f }

    override fun onAttach(pageLayout: PageLayout) {
        this.pageLayout = pageLayout
    }

    override fun onDetach() {
        // Reset so that a later attach draws no leftover circle.
        isErasing = false
        pageLayout = null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pageLayout = pageLayout ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isErasing = true
                lastPoint.set(event.x, event.y)
                // The first point is erased on touch down, even if the finger never moves.
                erase(pageLayout, listOf(PointF(event.x, event.y)))
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> if (isErasing) {
                // The points between two touches are erased too, no further apart than the eraser's radius.
                val steps = ceil(hypot(event.x - lastPoint.x, event.y - lastPoint.y) / ERASER_RADIUS).toInt().coerceAtLeast(1)
                val points = (1..steps).map { PointF(lastPoint.x + (event.x - lastPoint.x) * it / steps, lastPoint.y + (event.y - lastPoint.y) * it / steps) }
                lastPoint.set(event.x, event.y)
                erase(pageLayout, points)
                if (event.actionMasked == MotionEvent.ACTION_UP) isErasing = false
            }
            // A cancelled gesture stops erasing without erasing at its last position.
            MotionEvent.ACTION_CANCEL -> isErasing = false
        }
        // Every event triggers a redraw, so the circle follows the touch and disappears when
        // erasing ends.
        pageLayout.invalidate()
        // Always true while attached, so the whole gesture stays with the eraser.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        // Drawn as a 1 px outline in the layer's pixels.
        if (isErasing) canvas.drawCircle(lastPoint.x, lastPoint.y, ERASER_RADIUS, paint)
    }

    /** Erases around [viewPoints], given in the layer's pixels. */
    private fun erase(pageLayout: PageLayout, viewPoints: List<PointF>) {
        val pdfToView = pageLayout.getPdfToViewTransformation(matrix)
        // mapRadius(1f) gives pixels per PDF point, so at scale 2 the 10 px radius becomes 5
        // points.
        val radius = ERASER_RADIUS / pdfToView.mapRadius(1f)
        viewPoints.forEach { TransformationUtils.convertViewPointToPdfPoint(it, pdfToView) }
        val provider = pageLayout.document.annotationProvider
        provider.getAnnotations(pageLayout.pageIndex).filterIsInstance<InkAnnotation>().forEach { ink ->
            val lines = ink.lines
            val erased = eraseLines(lines, ink.lineWidth, radius, *viewPoints.toTypedArray())
            when {
                // An equal line list means nothing was erased, and the annotation is left
                // untouched.
                erased == lines -> Unit
                erased.isEmpty() -> provider.removeAnnotationFromPage(ink)
                else -> ink.lines = erased
            }
        }
    }

    private companion object {
        /** In the layer's pixels. */
        const val ERASER_RADIUS = 10f
    }
}
