package com.pspdfkit.internal.ui.annotations

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/** Colours and drag handle of an annotation row; the colours are packed ARGB ints. */
internal data class AnnotationListItemStyling(
    @ColorInt val backgroundColor: Int,
    @ColorInt val defaultTextColor: Int,
    @ColorInt val defaultInfoTextColor: Int,
    @DrawableRes val dragHandleIcon: Int,
    @ColorInt val dragHandleIconColor: Int,
)
