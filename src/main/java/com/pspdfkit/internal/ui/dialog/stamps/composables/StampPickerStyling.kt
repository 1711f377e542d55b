package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/** The colours and icon of the custom stamp creator, as [StampPickerStyleHelper] reads them from the theme. */
internal data class StampPickerStyling(
    @ColorInt val primaryColor: Int,
    @ColorInt val textColor: Int,
    @ColorInt val hintColor: Int,
    @ColorInt val customStampAcceptIconColor: Int,
    @ColorInt val customStampAcceptIconBackgroundColor: Int,
    val customStampAcceptIcon: Drawable?,
)
