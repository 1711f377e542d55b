package com.pspdfkit.compose.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Colors used in the popup menu. */
data class PopupMenuColors private constructor(
    val backgroundColor: Color,
    val foregroundColor: Color,
) {
    companion object {
        /**
         * Default Popup menu colors based on the the [MaterialTheme.colorScheme].
         *
         * You can get the [ColorScheme] by a call to [MaterialTheme].
         *
         * ```
         * val items = listOf(PopupMenuItemImpl("Hi there!") {})
         * val colorScheme = MaterialTheme.colorScheme
         * PopupMenu(
         *     popupMenuState = PopupMenuState.shownAt(Offset.Zero, items),
         *     appearance = PopupMenuAppearance(colors = PopupMenuColors.defaultFromSurface(colorScheme)),
         * )
         * ```
         *
         * @param colorScheme [ColorScheme] from [MaterialTheme.colorScheme]. Chosen color
         * scheme will be based on surface colors.
         */
        @Composable
        fun defaultFromSurface(colorScheme: ColorScheme = MaterialTheme.colorScheme) =
            PopupMenuColors(
                backgroundColor = colorScheme.surface,
                foregroundColor = colorScheme.onSurface
            )
    }
}
