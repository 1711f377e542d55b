package com.pspdfkit.internal.fonts

import android.graphics.Typeface
import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font

/**
 * The three fonts are singleton objects, so a name lookup returns the same instance each time.
 * Unknown names give null.
 */
internal sealed class InternalFont private constructor(name: String, val fontDrawable: Int, typeface: Typeface) : Font(name, typeface) {

    object Courier : InternalFont(name = "Courier", fontDrawable = R.drawable.pspdf__ic_font_courier, typeface = Typeface.MONOSPACE)

    object Helvetica : InternalFont(name = "Helvetica", fontDrawable = R.drawable.pspdf__ic_font_helvetica, typeface = Typeface.SANS_SERIF)

    object Times : InternalFont(name = "Times", fontDrawable = R.drawable.pspdf__ic_font_times, typeface = Typeface.SERIF)

    companion object {
        /**
         * Get font by its font name.
         *
         * @param fontName Name of the font
         * @return Font corresponding to the given fontName String name or null if couldn't be resolved.
         * */
        fun getByName(fontName: String): InternalFont? = when {
            Helvetica.matches(fontName) -> Helvetica
            Courier.matches(fontName) -> Courier
            Times.matches(fontName) -> Times
            else -> null
        }
    }

    /**
     * Case is ignored, so "helvetica" and "HELVETICA" both match Helvetica.
     */
    fun matches(name: String): Boolean = name.equals(this.name, ignoreCase = true)
}
