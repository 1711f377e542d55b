/*
 * Draws an annotation by rendering the part of the page under its box into a bitmap the size of
 * the view, and shows that bitmap. Each change of the page transformation and each refresh rebuild
 * the bitmap. The rebuild uses the stored PDF-to-view matrix and the page rect's screen rectangle.
 * onDraw only copies the last bitmap, so nothing shows before the first successful render or after
 * recycle drops it.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.tracing.Trace
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringTraceNames
import kotlin.math.roundToInt

/**
 * Shows an annotation as the document draws it: the part of the page under the annotation's box, rendered at the
 * view's size whenever the annotation changes.
 */
open class RenderedAnnotationView(context: Context, configuration: PdfConfiguration, protected val document: PdfDocument) :
    BaseAnnotationView<Annotation>(context, configuration) {

    private var bitmap: Bitmap? = null
    private val pdfToView = Matrix()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    override fun onPageViewUpdated(pdfToViewTransformation: Matrix, zoomScale: Float) {
        // The matrix is copied before render runs, because render reads only this copy to place
        // the view and the page on screen.
        pdfToView.set(pdfToViewTransformation)
        super.onPageViewUpdated(pdfToViewTransformation, zoomScale)
        render()
    }

    override fun refresh() {
        render()
        super.refresh()
    }

    override fun recycle() {
        super.recycle()
        bitmap = null
    }

    /**
     * Counts the bytes held by the last bitmap, or 0 before the first render or after recycle; a
     * 200 × 100 ARGB_8888 bitmap counts 80,000.
     */
    override fun getApproximateMemoryUsage(): Int = bitmap?.allocationByteCount ?: 0

    /** Renders the whole page at the matrix's scale, clipped to the view's rectangle. */
    private fun render() {
        val annotation = annotation ?: return
        val screenRect = pageRect.apply { updateScreenRect(pdfToView) }.screenRect
        val width = screenRect.width().roundToInt()
        val height = screenRect.height().roundToInt()
        // A box that rounds to zero pixels keeps the old bitmap, since createBitmap refuses a zero
        // or negative size.
        if (width <= 0 || height <= 0) return
        val pageSize = document.getPageSize(annotation.pageIndex)
        val pageRect = RectF(0f, 0f, pageSize.width, pageSize.height)
        val pageOnScreen = RectF()
        // The page's rectangle on the screen; PDF y runs upwards, so map the corners and sort.
        pdfToView.mapRect(pageOnScreen, pageRect)
        val rendered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Trace.beginSection(PerformanceMonitoringTraceNames.annotationRendering(annotation.type))
        try {
            // The page is given its full size on screen and the view's offset from the page's
            // top-left corner. A page shown from (100, 50) with the view at (300, 250) gives
            // offsets 200 and 200.
            document.renderPage(
                annotation.pageIndex, rendered, pageOnScreen.width().roundToInt(), pageOnScreen.height().roundToInt(),
                (screenRect.left - pageOnScreen.left).roundToInt(), (screenRect.top - pageOnScreen.top).roundToInt(),
            )
        } finally {
            // Ending the section in finally keeps trace sections balanced when rendering throws;
            // bitmap then keeps its old value.
            Trace.endSection()
        }
        bitmap = rendered
    }

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, paint) }
    }
}
