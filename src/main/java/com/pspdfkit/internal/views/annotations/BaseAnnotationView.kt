/*
 * Ties an Android View to one annotation through a single OverlayLayoutParams. Its PageRect is
 * both the box the selection edits and the one the parent layout reads to measure and place the
 * view.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Matrix
import android.view.View
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.utils.PageRect

/** An annotation view drawn by itself, placed at the annotation's box; its layout parameters hold its [PageRect]. */
abstract class BaseAnnotationView<T : Annotation>(context: Context, protected val configuration: PdfConfiguration) :
    View(context), AnnotationView<T> {

    private var boundAnnotation: T? = null
    private val overlayLayoutParams = OverlayLayoutParams()

    init {
        // Set once at construction, because the parent casts every child's params to
        // OverlayLayoutParams.
        layoutParams = overlayLayoutParams
    }

    override fun getAnnotation(): T? = boundAnnotation

    /** Null unbinds the view. */
    override fun setAnnotation(annotation: T?) {
        boundAnnotation = annotation
        // Binding null leaves the box as it was, since refreshBoundingBox skips an unbound view.
        refreshBoundingBox()
        refresh()
    }

    override fun asView(): View = this

    override fun getPageRect(): PageRect = overlayLayoutParams.pageRect

    override fun refresh() {
        invalidate()
    }

    override fun onPageViewUpdated(pdfToViewTransformation: Matrix, zoomScale: Float) {
        // Only the screen rect is mapped again; the PDF box is kept.
        pageRect.updateScreenRect(pdfToViewTransformation)
        requestLayout()
    }

    override fun recycle() {
        boundAnnotation = null
    }
}
