package com.pspdfkit.internal.documentinfo

import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup

/** The document info list, whether it is being edited, and whether the last save failed. */
internal data class DocumentInfoState(
    val savedFailed: Boolean = false,
    val list: List<DocumentInfoGroup> = emptyList(),
    val theme: OutlineViewThemeConfiguration? = null,
    val isInEditingMode: Boolean = false,
)
