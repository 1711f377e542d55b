package com.pspdfkit.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import com.pspdfkit.internal.ui.theme.defaultColorScheme
import com.pspdfkit.internal.ui.theme.getCustomUiColors

/**
 * Static local: providing a new scheme recomposes everything under the provider, not only readers.
 */
internal val LocalPdfColorScheme = staticCompositionLocalOf { defaultColorScheme() }

/**
 * Retrieves the current [UiColorScheme].
 */

@Composable
fun getUiColors(): UiColorScheme = getCustomUiColors()
