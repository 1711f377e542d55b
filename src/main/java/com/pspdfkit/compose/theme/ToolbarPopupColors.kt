/*
 * Holds only the popup background color, nested inside MainToolbarColors.
 */
package com.pspdfkit.compose.theme

import androidx.compose.ui.graphics.Color

data class ToolbarPopupColors(
    val backgroundColor: Color,
)
