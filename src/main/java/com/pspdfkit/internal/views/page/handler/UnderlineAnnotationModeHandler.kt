/*
 * Binds the shared text markup handler to the underline tool and handler type.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.UnderlineAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * The factory gets the page index and creates an underline annotation with no rects.
 */
internal class UnderlineAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : TextMarkupAnnotationModeHandler(
    handler,
    toolVariant,
    AnnotationTool.UNDERLINE,
    PageModeHandlerType.UNDERLINE_ANNOTATIONS,
    { page -> UnderlineAnnotation(page, emptyList()) },
)
