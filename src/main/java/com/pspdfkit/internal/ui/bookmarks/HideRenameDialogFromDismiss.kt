/*
 * Closes the rename dialog on dismissal by setting the shared show flag to false.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState

internal class HideRenameDialogFromDismiss(
    private val shouldShowRenameDialog: MutableState<Boolean>,
) : () -> Unit {

    override operator fun invoke() {
        shouldShowRenameDialog.value = false
    }
}
