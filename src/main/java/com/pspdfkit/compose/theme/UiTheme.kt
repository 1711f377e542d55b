package com.pspdfkit.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import com.pspdfkit.internal.ui.theme.defaultColorScheme
import com.pspdfkit.internal.ui.theme.getCustomUiColors

object UiTheme {

    /**
     * Retrieves the current [UiColorScheme].
     */
    val colors: UiColorScheme
        /**
         * Composable getter: only callable during composition, where the local is read.
         */
        @Composable
        get() = LocalPdfColorScheme.current
}

/**
 * Static local: providing a new scheme recomposes everything under the provider, not only readers.
 */
internal val LocalPdfColorScheme = staticCompositionLocalOf { defaultColorScheme() }

/**
 * Retrieves the current [UiColorScheme].
 */

val uiColors: UiColorScheme
    @Composable get() = getCustomUiColors()

/**
 * Gives [colors] to everything composed in [content], read there through [UiTheme.colors].
 */
@Composable
fun UiTheme(colors: UiColorScheme, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalPdfColorScheme provides colors, content = content)
}
