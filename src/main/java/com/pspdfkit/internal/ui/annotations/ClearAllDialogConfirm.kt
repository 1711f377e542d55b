package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableState

/**
 * Click handler for the "Clear all annotations" button in the confirmation dialog for clearing
 * all annotations in the annotation list.
 *
 * This invokes [onClearAll] and then dismisses the confirmation dialog.
 */
internal class ClearAllDialogConfirm(
    private val onClearAll: () -> Unit,
    private val shouldShowDeleteDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The dialog is hidden only after onClearAll returns, so it stays open if that call throws.
     */
    override fun invoke() {
        onClearAll()
        shouldShowDeleteDialog.value = false
    }
}
