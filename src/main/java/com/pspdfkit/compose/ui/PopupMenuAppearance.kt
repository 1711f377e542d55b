package com.pspdfkit.compose.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Holds the appearance of a [PopupMenu].
 *
 * @property colors Holds the colors for [PopupMenu].
 * @property elevation The shadow elevation for the [PopupMenu].
 * @property shape Sets the shape of the menu container.
 * @property containerHorizontalPadding The horizontal padding in `Dp` for the menu container.
 * @property animationDuration The duration of the appear/dismiss animation of the menu in milliseconds.
 */
@Suppress("MagicNumber")
data class PopupMenuAppearance(
    val colors: PopupMenuColors,
    val elevation: Dp = 3.dp,
    val shape: Shape = RoundedCornerShape(8.dp),
    val containerHorizontalPadding: Dp = 8.dp,
    val animationDuration: Int = 500
) {

    companion object {
        /**
         * The default [PopupMenuAppearance]. Returns a new [PopupMenuAppearance] with the default surface colors.
         *
         * @return A [PopupMenuAppearance] containing the default colors and shape.
         */
        @Composable
        fun default(): PopupMenuAppearance = PopupMenuAppearance(
            colors = PopupMenuColors.defaultFromSurface(),
        )
    }
}
