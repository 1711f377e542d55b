/*
 * Base for text-only markup tools, where each subclass supplies a tool, a handler type and an
 * annotation factory.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.RectF
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * annotationCreator receives only the page index, never the selected text rects.
 */
internal abstract class TextMarkupAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
    private val tool: AnnotationTool,
    private val type: PageModeHandlerType,
    private val annotationCreator: (Int) -> BaseRectsAnnotation,
) : MarkupAnnotationModeHandler(handler, toolVariant) {

    /**
     * Returns null for an empty selection, so a gesture over no text creates no annotation.
     */
    override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation? {
        return if (selectedTextRects.isNotEmpty()) {
            annotationCreator(pageIndex)
        } else {
            null
        }
    }

    override val annotationTool: AnnotationTool
        get() = tool

    override val pageModeHandlerType: PageModeHandlerType
        get() = type
}
