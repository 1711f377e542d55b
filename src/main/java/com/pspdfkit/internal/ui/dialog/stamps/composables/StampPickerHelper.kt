@file:JvmName("StampPickerHelper")

package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context

import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampDrawable
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * Returns an empty string when neither date nor time is shown. Otherwise it returns the localized
 * date, the time, or both.
 */
fun getDate(context: Context, showDate: Boolean, showTime: Boolean): String {
    return when {
        !showDate && !showTime -> ""
        showDate && !showTime -> LocalizationUtils.getLocalizedDate(context)
        // Reached only when showTime is true, because the earlier branches cover every case where
        // it is false.
        !showDate -> LocalizationUtils.getLocalizedTime(context)
        else -> LocalizationUtils.getLocalizedDateTime(context)
    }
}

/**
 * Returns null for a null item. The given subtitle replaces the annotation's own, even when it is
 * null.
 */
fun createStampDrawable(
    context: Context,
    subtitle: String?,
    item: StampPickerItem?,
): StampDrawable? {
    return item?.let { stampItem ->
        val stampAnnotation = stampItem.createStampAnnotation(0).apply {
            this.subtitle = subtitle
        }
        StampDrawable(context, stampAnnotation).apply {
            val boundingBox = stampAnnotation.boundingBox.apply { sort() }
            setIntrinsicSize(
                ViewUtils.dpToPx(context, boundingBox.width()).toInt(),
                ViewUtils.dpToPx(context, boundingBox.height()).toInt(),
            )
        }
    }
}

/**
 * Calculates the width of each grid cell based on the parent's width and the predefined number of items per row.
 */
fun calculateBlockWidthDimension(parentWidth: Int): Int {
    // Integer division across five columns, e.g. parentWidth 1010 gives (1010 - 10) / 5 = 200,
    // minus 10 = 190.
    val calculatedColumnWidth = (parentWidth - 10) / NUM_COLUMNS
    return calculatedColumnWidth - 10
}

/**
 * Builds a new CUSTOM stamp that keeps only the size of stampItem.
 */
fun updatePickerItem(
    context: Context,
    textColor: Int,
    customText: String,
    subtitle: String?,
    stampItem: StampPickerItem,
): StampPickerItem {
    return StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM)
        .withTitle(customText)
        .withSubtitle(subtitle)
        .withSize(stampItem.defaultPdfWidth, stampItem.defaultPdfHeight)
        .withTextColor(textColor)
        .build()
}
