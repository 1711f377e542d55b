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
}
