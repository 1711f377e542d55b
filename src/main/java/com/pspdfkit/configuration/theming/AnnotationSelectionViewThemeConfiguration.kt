package com.pspdfkit.configuration.theming

import androidx.annotation.ColorInt

/** Colours of the annotation selection that an app sets; null keeps the theme's. */
data class AnnotationSelectionViewThemeConfiguration(
    @ColorInt val borderColor: Int? = null,
    @ColorInt val handleColor: Int? = null,
)
