package com.pspdfkit.internal.utilities

import android.graphics.Color
import androidx.annotation.ColorInt
import com.pspdfkit.annotations.Annotation

/** How annotations are presented in lists and pickers. */
object PresentationUtils {
    /** The colour that stands for the annotation: its colour, or its fill where it has no colour. */
    @JvmStatic
    @ColorInt
    fun getAnnotationColor(annotation: Annotation): Int =
        if (Color.alpha(annotation.color) != 0) annotation.color else annotation.fillColor

    /** The colours that the custom stamp creator offers, five to a row; the third is preselected. */
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS: IntArray = intArrayOf(
        Color.rgb(0x00, 0x00, 0x00),
        Color.rgb(0xD3, 0x2F, 0x2F),
        Color.rgb(0x2B, 0x5B, 0xA8),
        Color.rgb(0x38, 0x8E, 0x3C),
        Color.rgb(0xF5, 0x7C, 0x00),
    )
}
