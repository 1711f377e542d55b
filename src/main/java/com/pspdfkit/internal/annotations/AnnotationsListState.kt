package com.pspdfkit.internal.annotations

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * What the annotation list shows. [isEditingEnabled] is the host's switch, [isEditingAllowed] the
 * licence and configuration check; the bottom bar needs both.
 */
internal data class AnnotationsListState(
    val themeConfiguration: OutlineViewThemeConfiguration? = null,
    val annotations: List<ListItem> = emptyList(),
    val isParentVisible: Boolean = true,
    val isEditingEnabled: Boolean = false,
    val isEditingAllowed: Boolean = false,
    val canReorderAnnotations: Boolean = false,
    val currentConfiguration: PdfConfiguration? = null,
    val isLoadingAnnotations: Boolean = false,
)
