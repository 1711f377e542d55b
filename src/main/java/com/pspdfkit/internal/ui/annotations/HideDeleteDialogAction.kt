package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableState

internal class HideDeleteDialogAction(
    val shouldShowDeleteDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only clears the flag, so calling it while already hidden changes nothing.
        shouldShowDeleteDialogDelegate.value = false
    }
}
