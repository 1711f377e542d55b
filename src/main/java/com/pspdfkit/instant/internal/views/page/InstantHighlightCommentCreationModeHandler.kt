/*
 * Specializes highlight creation for Instant comments. It reports the INSTANT_HIGHLIGHT_COMMENT
 * tool, turns off merging of markup annotations, and marks each highlight it creates as an Instant
 * comment root. After the parent has handled a newly added annotation, it opens the annotation
 * editor on it.
 */
package com.pspdfkit.instant.internal.views.page

import android.graphics.RectF
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.views.page.handler.HighlightAnnotationModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

internal class InstantHighlightCommentCreationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : HighlightAnnotationModeHandler(handler, toolVariant) {

    override val annotationTool: AnnotationTool get() {
        return AnnotationTool.INSTANT_HIGHLIGHT_COMMENT
    }

    override fun mergeMarkupAnnotations(): Boolean {
        return false
    }

    override fun onNewAnnotationAdded(
        addedAnnotation: BaseRectsAnnotation,
        handler: AnnotationCreationSpecialModeHandler,
    ) {
        super.onNewAnnotationAdded(addedAnnotation, handler)
        // The editor opens only after super has finished its handling of the added annotation.
        handler.showAnnotationEditor(addedAnnotation)
    }

    override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation? {
        // A null from the parent passes through without being marked.
        return super.createAnnotation(selectedTextRects)?.also {
            it.internal.markAsInstantCommentRoot()
        }
    }
}
