/*
 * Lightens colours channel by channel for the library's themes.
 */
package com.pspdfkit.internal.utilities

import android.graphics.Color
import androidx.annotation.ColorInt

/** Colour helpers the library's own themes use. */
object ColorUtils {
    /** How far [brightenColor] moves each channel towards white. */
    private const val BRIGHTEN_FRACTION = 0.5f

    /** [color] made lighter by moving each colour channel halfway to white; alpha stays. */
    @JvmStatic
    @ColorInt
    fun brightenColor(@ColorInt color: Int): Int {
        // Example: 100 becomes 100 + (155 × 0.5) truncated, which is 177; 255 stays 255 and 0
        // becomes 127.
        fun brighten(channel: Int) = channel + ((255 - channel) * BRIGHTEN_FRACTION).toInt()
        return Color.argb(
            Color.alpha(color),
            brighten(Color.red(color)),
            brighten(Color.green(color)),
            brighten(Color.blue(color)),
        )
    }
}
