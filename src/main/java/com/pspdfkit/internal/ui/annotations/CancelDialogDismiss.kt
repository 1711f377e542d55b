package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableState

/**
 * Click handler for the "Cancel" button in the confirmation dialog for clearing all annotations
 * in the annotation list.
 *
 * This simply dismisses the confirmation dialog and does nothing else.
 */
internal class CancelDialogDismiss(private val shouldShowDeleteDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Only the dialog flag changes here, and the annotations are left untouched.
        shouldShowDeleteDialog.value = false
    }
}
