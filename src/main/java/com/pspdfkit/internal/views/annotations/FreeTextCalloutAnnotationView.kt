/*
 * Lays out a free-text callout annotation as two children: the text editor inherited from the
 * scalable parent view, and a shape view that draws the callout across the whole view.
 * measureChildren sizes the shape view to this view's measured size and the editor to
 * editTextRect, swapping width and height for 90 or 270 degree rotations. layoutChildren then
 * places the editor at editTextRect rotated about its centre and stretches the shape view to fill.
 * Page-view updates, recycle, refresh, bounding-box refresh and annotation assignment are passed
 * on to the shape view after the parent handles them, so both children follow the same annotation
 * and page transform.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import kotlin.math.ceil

/**
 * An implementation of [AnnotationView] that is responsible for drawing editable FreeText callout annotations
 * on [com.pspdfkit.ui.PdfFragment].
 */
internal class FreeTextCalloutAnnotationView(
    context: Context,
    document: PdfDocument,
    configuration: PdfConfiguration,
    annotationConfigurationRegistry: AnnotationConfigurationRegistry
) : ScalableFreeTextAnnotationView(context, document, configuration, annotationConfigurationRegistry) {
    /**
     * Scratch rect reused on every layout pass so that editTextRect itself is never modified by
     * the rotation.
     */
    private val rotatedEditTextRect = RectF()
    private val freeTextCallOutView = ShapeAnnotationView(context, configuration, null)

    init {
        // Added as a child at construction so it is measured, laid out and drawn together with the
        // editor.
        addView(freeTextCallOutView)
    }

    override fun layoutChildren() {
        annotation?.let { annotation ->
            val rotation = annotation.rotation
            rotatedEditTextRect.set(editTextRect)

            // Reverse the rotation of editTextRect, as it's layed out in a not rotated way.
            if (rotation == 90 || rotation == 270) {
                // Only quarter turns change the rect's shape; at 0 or 180 the copied rect is used
                // as is. For example, at 90 a 100x40 rect (0,0,100,40) centred on (50,20) maps to
                // (30,-30,70,70), which is 40x100 around the same centre.
                val rectMatrix = Matrix()
                rectMatrix.setRotate(
                    rotation.toFloat(),
                    editTextRect.centerX(),
                    editTextRect.centerY()
                )
                rectMatrix.mapRect(rotatedEditTextRect, editTextRect)
            }
            editTextView.layout(
                rotatedEditTextRect.left.toInt(),
                rotatedEditTextRect.top.toInt(),
                rotatedEditTextRect.right.toInt(),
                rotatedEditTextRect.bottom.toInt()
            )

            // The callout shape spans the whole view rather than just the text box.
            freeTextCallOutView.layout(0, 0, width, height)
        }
    }

    override fun measureChildren() {
        freeTextCallOutView.measure(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        )

        // editTextRect should already be reflecting the scale.
        var scaledTextWidth = editTextRect.width()
        var scaledTextHeight = editTextRect.height()
        // On rotation we need to reverse both sizes, as the editText needs to adhere to this.
        val rotation = annotation?.rotation
        // This matches layoutChildren: a 100x40 editTextRect at 90 degrees is measured as 40 wide
        // and 100 high, the same size as the rotated rect it is laid out in.
        if (rotation == 90 || rotation == 270) {
            scaledTextWidth = editTextRect.height()
            scaledTextHeight = editTextRect.width()
        }
        editTextView.measure(
            MeasureSpec.makeMeasureSpec(ceil(scaledTextWidth).toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(ceil(scaledTextHeight).toInt(), MeasureSpec.EXACTLY)
        )
    }

    override fun offsetEditTextRect(rectWidth: Float, rectHeight: Float) {
        // Get padding for text and offset of TextBox.
        annotation?.let {
            // When textInsets is null, editTextRect keeps its previous position and size.
            if (it.textInsets != null) {
                // Responsible for padding.
                val left = it.textInsets!!.left
                val top = it.textInsets!!.top

                // Insets are in PDF units and are scaled to view pixels, so a left inset of 5 at
                // scale 2 gives a 10 px offset.
                val paddingLeft = if (left != 0f) left * pdfToViewScale else 0f
                val paddingTop = if (top != 0f) top * pdfToViewScale else 0f

                // The rect keeps the given size and is shifted only by the left and top insets.
                editTextRect.set(paddingLeft, paddingTop, rectWidth + paddingLeft, rectHeight + paddingTop)
            }
        }
    }

    override fun onPageViewUpdated(pdfToViewTransformation: Matrix, zoomScale: Float) {
        super.onPageViewUpdated(pdfToViewTransformation, zoomScale)
        // Update LayoutParams of our sub-view
        val layoutParams = layoutParams as OverlayLayoutParams
        val fillParentLayoutParams = freeTextCallOutView.layoutParams as OverlayLayoutParams
        // The child's screen rect is copied from this view's params and then recomputed with the
        // new transformation, so the callout tracks the same page area.
        fillParentLayoutParams.pageRect.screenRect.set(layoutParams.pageRect.screenRect)
        fillParentLayoutParams.pageRect.updatePageRect(pdfToViewTransformation)
        freeTextCallOutView.onPageViewUpdated(pdfToViewTransformation, zoomScale)
    }

    override fun recycle() {
        super.recycle()
        freeTextCallOutView.recycle()
    }

    override fun refresh() {
        super.refresh()
        freeTextCallOutView.refresh()
    }

    override fun refreshBoundingBox() {
        super.refreshBoundingBox()
        freeTextCallOutView.refreshBoundingBox()
    }

    override fun setAnnotation(annotation: FreeTextAnnotation) {
        super.setAnnotation(annotation)
        // Both children hold the same annotation instance.
        freeTextCallOutView.annotation = annotation
    }
}
