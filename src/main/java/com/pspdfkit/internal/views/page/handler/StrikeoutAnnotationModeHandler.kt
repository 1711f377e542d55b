/*
 * Binds the shared text markup handler to the strikeout tool and handler type.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.StrikeOutAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * The factory gets the page index and creates a strikeout annotation with no rects.
 */
internal class StrikeoutAnnotationModeHandler(handler: AnnotationCreationSpecialModeHandler, toolVariant: AnnotationToolVariant) :
    TextMarkupAnnotationModeHandler(
        handler,
        toolVariant,
        AnnotationTool.STRIKEOUT,
        PageModeHandlerType.STRIKEOUT_ANNOTATIONS,
        { page -> StrikeOutAnnotation(page, emptyList()) },
    )
