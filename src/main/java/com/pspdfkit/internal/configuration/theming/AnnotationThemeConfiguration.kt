/*
 * Builds the look of the annotation selection from a context's theme. fromContext resolves the
 * theme's accent colour once and uses it for the border, the handles and a translucent
 * multi-selection fill, while the guides are always magenta. Widths and radii are given in dp and
 * turned into pixels with the context's display metrics.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.graphics.Color
import android.util.TypedValue

/** How the annotation selection is drawn: its border, its handles, its guides and the multi-selection rectangle. */
class AnnotationThemeConfiguration(
    /** The border width in pixels; below 1 no border is drawn. */
    val selectionBorderWidth: Float,
    val selectionBorderColor: Int,
    /** The handles' radius in pixels; a touch this far around a handle still takes it. */
    val handleRadius: Float,
    val handleColor: Int,
    val guideColor: Int,
    val multiSelectionFillColor: Int,
) {
    companion object {
        /**
         * Converts density-independent pixels to pixels with the screen's density; for example, 8
         * dp at density 2.0 gives 16 px.
         */
        private fun dp(context: Context, value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)

        /** The theme of [context]: its accent colour for the border, the handles and the guides. */
        @JvmStatic
        fun fromContext(context: Context): AnnotationThemeConfiguration {
            val value = TypedValue()
            // The accent is used only when the attribute resolves, following references, to a
            // value typed as a colour; any other outcome takes the fixed RGB colour below.
            val accent = if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT) {
                value.data
            } else {
                Color.rgb(0x25, 0x7C, 0xE1)
            }
            return AnnotationThemeConfiguration(
                selectionBorderWidth = dp(context, 1.5f),
                selectionBorderColor = accent,
                handleRadius = dp(context, 8f),
                handleColor = accent,
                guideColor = Color.MAGENTA,
                multiSelectionFillColor = Color.argb(0x33, Color.red(accent), Color.green(accent), Color.blue(accent)),
            )
        }
    }
}
