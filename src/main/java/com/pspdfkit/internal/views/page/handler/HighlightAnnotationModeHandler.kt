package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.HighlightAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Highlight text markup. The annotation starts with no rects and is only created when the selection contains text.
 */
internal open class HighlightAnnotationModeHandler(handler: AnnotationCreationSpecialModeHandler, toolVariant: AnnotationToolVariant) :
    TextMarkupAnnotationModeHandler(
        handler,
        toolVariant,
        AnnotationTool.HIGHLIGHT,
        PageModeHandlerType.HIGHLIGHT_ANNOTATIONS,
        { page -> HighlightAnnotation(page, emptyList()) },
    )
