package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Shows the title of the custom stamp creator.
@Suppress("FunctionName", "unused")
internal class CustomStampCreatorTitle(private val title: String) {

    @Composable
    operator fun invoke() {
        // The title is fixed at construction, so this reads no mutable state.
        Text(text = title)
    }
}
