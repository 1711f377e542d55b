/*
 * Gives the page mode handlers of annotation creation their colours and redaction text. It also
 * forwards their requests for the annotation editor and the stamp picker to callbacks held by
 * AnnotationCreationController. Every value is read from the controller's active tool at the
 * moment of the call, so a handler gets the colours of whichever tool is active then.
 */
package com.pspdfkit.internal.specialMode.handler

import android.graphics.Color
import android.graphics.PointF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.specialMode.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/**
 * What the page mode handlers of annotation creation mode take from the mode: the active tool's colours and overlay
 * text, and the views that the mode opens for them.
 */
internal class AnnotationCreationSpecialModeHandler(private val controller: AnnotationCreationController) {
    private val tool: AnnotationTool
        get() = controller.activeAnnotationTool

    /** The colour of the annotations the active tool makes; for a redaction, that of its overlay text. */
    val color: Int
        get() = when (tool) {
            // Example: REDACTION gives red here, so a redaction has a red outline over a black
            // fill.
            AnnotationTool.HIGHLIGHT, AnnotationTool.INSTANT_HIGHLIGHT_COMMENT -> Color.YELLOW
            AnnotationTool.STRIKEOUT, AnnotationTool.REDACTION -> Color.RED
            AnnotationTool.UNDERLINE, AnnotationTool.SQUIGGLY -> Color.BLUE
            else -> Color.BLACK
        }

    /** The fill of a redacted area. */
    val fillColor: Int
        get() = if (tool == AnnotationTool.REDACTION) Color.BLACK else Color.TRANSPARENT

    /** The outline of a redaction before it is applied. */
    val outlineColor: Int
        get() = color

    /** The text written over a redacted area; none by default. */
    val overlayText: String?
        get() = null

    /**
     * Always false here, just as overlayText is always null.
     */
    val repeatOverlayText: Boolean
        get() = false

    /** Opens the editor of [annotation], made in this mode. */
    fun showAnnotationEditor(annotation: Annotation) {
        // Does nothing while the viewer has not set annotationEditor; showStampPicker below
        // behaves the same way with stampPicker.
        controller.annotationEditor?.invoke(annotation)
    }

    /** Opens the stamp picker for [pdfPoint] of the page [pageIndex]. */
    fun showStampPicker(pageIndex: Int, pdfPoint: PointF) {
        controller.stampPicker?.invoke(pageIndex, pdfPoint)
    }
}
