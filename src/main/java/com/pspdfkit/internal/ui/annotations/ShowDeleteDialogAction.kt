/*
 * Function object that sets the shared delete-dialog flag to true each time it runs.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableState

internal class ShowDeleteDialogAction(
    val shouldShowDeleteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        shouldShowDeleteDialog.value = true
    }
}
