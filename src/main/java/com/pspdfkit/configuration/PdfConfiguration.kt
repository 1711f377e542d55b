package com.pspdfkit.configuration

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures
import com.pspdfkit.configuration.page.PageFitMode
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/**
 * How a document is shown and what may be done with it. Every editing switch here is only asked
 * together with the licence (see `Features`): a switch that is on enables nothing the licence lacks.
 */
data class PdfConfiguration(
    val scrollDirection: PageScrollDirection = PageScrollDirection.HORIZONTAL,
    val scrollMode: PageScrollMode = PageScrollMode.PER_PAGE,
    val layoutMode: PageLayoutMode = PageLayoutMode.AUTO,
    val fitMode: PageFitMode = PageFitMode.FIT_TO_SCREEN,
    val themeMode: ThemeMode = ThemeMode.DEFAULT,
    val isAnnotationEditingEnabled: Boolean = true,
    val isContentEditingEnabled: Boolean = true,
    val isFormEditingEnabled: Boolean = true,
    val isMeasurementsEnabled: Boolean = true,
    /** The annotation types that may be edited; empty means every type. */
    val editableAnnotationTypes: List<AnnotationType> = emptyList(),
    /** The annotation creation tools offered; empty means every tool. */
    val enabledAnnotationTools: List<AnnotationTool> = emptyList(),
    val annotationReplyFeatures: AnnotationReplyFeatures = AnnotationReplyFeatures.ENABLED,
    val isAnnotationRotationEnabled: Boolean = true,
    /** Keeps a moved or resized annotation inside its page. */
    val isAnnotationLimitedToPageBounds: Boolean = true,
    val selectedAnnotationResizeEnabled: Boolean = true,
    val selectedAnnotationResizeGuidesEnabled: Boolean = true,
    /** Scales the text of a free text annotation when its box is resized by a corner. */
    val selectedAnnotationFontScalingOnResizeEnabled: Boolean = true,
    /** The snapping switches of the settings panel. */
    val snapToPoint: Boolean = true,
    val snapToSelf: Boolean = true,
    val showSmartGuides: Boolean = true,
)
