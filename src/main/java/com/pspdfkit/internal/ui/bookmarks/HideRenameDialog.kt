/*
 * Closes the rename dialog by clearing the shared flag that controls whether it is shown.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState

internal class HideRenameDialog(
    private val shouldShowRenameDialog: MutableState<Boolean>,
) : () -> Unit {

    override operator fun invoke() {
        // Hides the rename dialog.
        shouldShowRenameDialog.value = false
    }
}
