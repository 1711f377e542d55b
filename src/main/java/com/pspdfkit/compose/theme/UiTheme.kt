package com.pspdfkit.compose.theme

import androidx.compose.runtime.Composable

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
