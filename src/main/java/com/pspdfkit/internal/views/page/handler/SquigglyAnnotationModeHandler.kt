/*
 * Binds the shared text markup handler to the squiggly tool and handler type.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.SquigglyAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * The factory gets the page index and creates a squiggly annotation with no rects.
 */
internal class SquigglyAnnotationModeHandler(handler: AnnotationCreationSpecialModeHandler, toolVariant: AnnotationToolVariant) :
    TextMarkupAnnotationModeHandler(
        handler,
        toolVariant,
        AnnotationTool.SQUIGGLY,
        PageModeHandlerType.SQUIGGLY_ANNOTATIONS,
        { page -> SquigglyAnnotation(page, emptyList()) },
    )
