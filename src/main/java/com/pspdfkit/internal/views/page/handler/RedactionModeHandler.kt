/*
 * Creates redaction annotations in one of two modes, chosen when each markup gesture starts: over
 * text or over a free rectangle. If the touch starts on text, it acts like text markup,
 * highlighting text rects and using the selected text rects. Otherwise it shows a selection
 * rectangle and turns the dragged view rect into one PDF rect covering the whole area. Annotations
 * are created with no rects and the handler's colours and overlay text; applyRectsToAnnotation
 * fills in their geometry later. On finishEditing, annotations that fail isValidAnnotation are
 * removed from the document before the superclass finishes.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.RectF
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RedactionModeHandler(handler: AnnotationCreationSpecialModeHandler, toolVariant: AnnotationToolVariant) :
    MarkupAnnotationModeHandler(handler, toolVariant) {

    /**
     * The selection rectangle is shown only in area mode, that is, when the gesture did not start
     * on text.
     */
    override val showSelectionRect: Boolean
        get() = !isRedactingText

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.REDACTION

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.REDACTION_ANNOTATION

    override val onlyIncludeFullWords: Boolean
        get() = false

    /**
     * Set once per gesture by onMarkingUpStarted, then read by showSelectionRect,
     * highlightTextRects, applyRectsToAnnotation and isValidAnnotation, so it fixes the mode for
     * the whole gesture.
     */
    private var isRedactingText = false

    override fun highlightTextRects(): Boolean {
        return isRedactingText
    }

    override fun onMarkingUpStarted(touchRect: RectF) {
        isRedactingText = checkIfTextWasHit(touchRect)
    }

    /**
     * Maps the touch rect from view to PDF coordinates with the page layout's transformation, then
     * asks for text rects on this page inside it; a missing document or layout counts as no text
     * hit.
     */
    private fun checkIfTextWasHit(screenRect: RectF): Boolean {
        val document = document ?: return false
        val pageLayout = pageLayout ?: return false

        val pdfToViewTransformation = pageLayout.getPdfToViewTransformation(null)
        val pdfRect = RectF()
        TransformationUtils.convertViewRectToPdfRect(screenRect, pdfRect, pdfToViewTransformation)

        return document.getPageTextRects(pageIndex, pdfRect, true, false).isNotEmpty()
    }

    override fun applyRectsToAnnotation(annotation: BaseRectsAnnotation, selectedTextRects: List<RectF>, selectedScreenRect: RectF) {
        // Only change the rects if text was redacted, otherwise mark up the whole selection rect.
        if (isRedactingText) {
            super.applyRectsToAnnotation(annotation, selectedTextRects, selectedScreenRect)
        } else {
            // Without a page layout the annotation's rects are left as they were.
            val pageLayout = pageLayout ?: return
            val pdfToViewTransformation = pageLayout.getPdfToViewTransformation(null)
            val pdfRect = RectF()
            TransformationUtils.convertViewRectToPdfRect(selectedScreenRect, pdfRect, pdfToViewTransformation)
            // The bounding box and the single rect are both the converted selection, so the
            // redaction covers the whole dragged area whether or not text lies under it.
            annotation.boundingBox = pdfRect
            annotation.rects = listOf(pdfRect)
        }
    }

    /**
     * Never returns null, even with no text selected, because area redactions don't depend on
     * text.
     */
    override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation {
        // This will be resized and applied later.
        return RedactionAnnotation(pageIndex, emptyList()).apply {
            color = handler.color
            fillColor = handler.fillColor
            outlineColor = handler.outlineColor
            overlayText = handler.overlayText
            repeatOverlayText = handler.repeatOverlayText
        }
    }

    override fun finishEditing() {
        // We can't create an annotation that's too small.
        annotation?.let { annotation ->
            val document = document ?: return@let

            // Removal runs on a Default-dispatcher coroutine rather than the calling thread, and
            // the field is cleared so super.finishEditing runs with no annotation set.
            if (!isValidAnnotation(annotation)) {
                CoroutineScope(Dispatchers.Default).launch {
                    // Remove from document.
                    document.annotationProvider.removeAnnotationFromPage(annotation)
                }
                this.annotation = null
            }
        }

        super.finishEditing()
    }

    /**
     * Comparisons are strict and use abs, so an inverted rect counts by size. Example: a 30×25 pt
     * box passes; a 30×10 pt box with no larger rect fails unless text was being redacted and
     * rects is non-empty; exactly 20 pt fails.
     */
    override fun isValidAnnotation(annotation: BaseRectsAnnotation): Boolean {
        // Only create the annotation if the bounding box is bigger than some minimum size,
        // or we have at least one rect with a minimum size, or if redaction was applied to text.
        return (
            abs(annotation.boundingBox.width()) > MINIMUM_SIZE_PT &&
                abs(
                    annotation.boundingBox.height(),
                ) > MINIMUM_SIZE_PT
            ) || (isRedactingText && annotation.rects.isNotEmpty()) ||
            annotation.rects.any { abs(it.width()) > MINIMUM_SIZE_PT && abs(it.height()) > MINIMUM_SIZE_PT }
    }

    /**
     * Opts redactions out of markup merging.
     */
    override fun mergeMarkupAnnotations() = false

    companion object {
        /** The minimum size of created annotations in PDF points. */
        const val MINIMUM_SIZE_PT = 20
    }
}
