package com.pspdfkit.configuration.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

/**
 * Configuration for the built-in scrollbars for [PspdfKitView].
 *
 * @property horizontalAlignment Alignment for the horizontal scrollbar.
 * @property verticalAlignment Alignment for the vertical scrollbar.
 * @property autoHide Whether scrollbars should be hidden after the user stopped interacting with
 *   the view.
 * @property horizontalScrollHead Optional composable to render a custom scrollbar head for the
 *   horizontal scrollbar.
 * @property verticalScrollHead Optional composable to render a custom scrollbar head for the
 *   vertical scrollbar.
 */
data class ScrollbarConfiguration(
    val horizontalAlignment: Alignment = Alignment.BottomStart,
    val verticalAlignment: Alignment = Alignment.TopEnd,
    val autoHide: Boolean = true,
    val horizontalScrollHead: (@Composable () -> Unit)? = null,
    val verticalScrollHead: (@Composable () -> Unit)? = null
)
