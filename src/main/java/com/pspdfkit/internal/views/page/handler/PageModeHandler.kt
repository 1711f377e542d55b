/*
 * Defines the contract between the page layer and a mode handler. The layer calls onAttach with a
 * PageLayout, then feeds in touches and draw calls, and calls onDetach last. The PageLayout
 * supplies the document, the page index and the PDF-to-view matrix a handler needs to turn view
 * pixels into PDF points, and invalidate asks for a new onDraw.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent
import com.pspdfkit.document.PdfDocument

/** The page that a [PageModeHandler] works on, as the layer above the page shows it. */
internal interface PageLayout {
    val document: PdfDocument
    val pageIndex: Int

    /** The matrix from PDF points to the layer's pixels, written into [reuse] when it is given. */
    fun getPdfToViewTransformation(reuse: Matrix?): Matrix

    /** Draws the handler's preview again. */
    fun invalidate()
}

/** Takes the touches on one page while a special mode is on, and draws what they make so far. */
internal interface PageModeHandler {
    val pageModeHandlerType: PageModeHandlerType

    fun onAttach(pageLayout: PageLayout)

    /** Finishes what the handler is doing and lets go of the page. */
    fun onDetach()

    /** A touch in the layer's pixels; true where the handler takes it. */
    fun onTouchEvent(event: MotionEvent): Boolean

    /** Draws the preview, in the layer's pixels. */
    fun onDraw(canvas: Canvas)
}
