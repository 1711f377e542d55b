/*
 * Main toolbar background and text colors, with nested colors for its popup.
 */
package com.pspdfkit.compose.theme

import androidx.compose.ui.graphics.Color

data class MainToolbarColors(
    val backgroundColor: Color,
    val textColor: Color,
    val popup: ToolbarPopupColors,
)
