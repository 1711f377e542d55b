/*
 * Detects taps on a page and reports them in PDF points. ACTION_DOWN stores the view position. An
 * ACTION_UP counts as a tap only when it lies within TAP_SLOP pixels of that position; the point
 * is then converted with the page's PDF-to-view matrix and handed to the subclass with the page
 * index. The handler keeps no drawing state and draws nothing.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.PointF
import android.view.MotionEvent
import com.pspdfkit.internal.utilities.TransformationUtils
import kotlin.math.hypot

/** A handler that acts on a tap on the page: [onPageTapped] gets the tapped point in PDF points. */
internal abstract class TapModeHandler : PageModeHandler {
    private var pageLayout: PageLayout? = null
    private val downPoint = PointF()

    protected abstract fun onPageTapped(pageIndex: Int, pdfPoint: PointF)

    override fun onAttach(pageLayout: PageLayout) {
        this.pageLayout = pageLayout
    }

    override fun onDetach() {
        pageLayout = null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pageLayout = pageLayout ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downPoint.set(event.x, event.y)
            // A down at (100,100) and an up at (109,112) are 15 pixels apart, which is a tap; an
            // up at (110,113) is about 16.4 away and is ignored.
            MotionEvent.ACTION_UP -> if (hypot(event.x - downPoint.x, event.y - downPoint.y) <= TAP_SLOP) {
                val pdfPoint = PointF(event.x, event.y)
                // Converts pdfPoint in place, from view pixels to PDF points.
                TransformationUtils.convertViewPointToPdfPoint(pdfPoint, pageLayout.getPdfToViewTransformation(null))
                onPageTapped(pageLayout.pageIndex, pdfPoint)
            }
        }
        // Every event is taken once attached, so the ACTION_UP that follows a taken ACTION_DOWN
        // arrives here.
        return true
    }

    override fun onDraw(canvas: Canvas) {}

    private companion object {
        /** How far, in the layer's pixels, a tap may move. */
        const val TAP_SLOP = 16f
    }
}
