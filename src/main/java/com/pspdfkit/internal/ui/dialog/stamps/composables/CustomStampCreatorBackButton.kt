/*
 * Renders an icon button that shows customStampCreatorBackIcon and calls the onBackClick callback
 * given at construction when pressed.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable

// Button that leaves the custom stamp creator.
internal class CustomStampCreatorBackButton(private val onBackClick: () -> Unit) {

    @Composable
    operator fun invoke() {
        IconButton(onClick = onBackClick, content = customStampCreatorBackIcon)
    }
}
