package com.pspdfkit.internal.ui.annotations

import android.content.Context
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import com.pspdfkit.R
import com.pspdfkit.utils.debugTestTag

/**
 * The "Clear all annotations" button in the confirmation dialog for clearing all annotations in
 * the annotation list.
 *
 * This invokes [onClearAll] and then dismisses the confirmation dialog.
 */
@Composable
internal fun ClearAllDialogButton(
    onClearAll: () -> Unit,
    shouldShowDeleteDialog: MutableState<Boolean>,
    context: Context,
) {
    // The handler is rebuilt only when onClearAll changes. Passing a different
    // shouldShowDeleteDialog with the same onClearAll keeps the handler that writes to the earlier
    // state.
    TextButton(
        onClick = remember(onClearAll) { ClearAllDialogConfirm(onClearAll, shouldShowDeleteDialog) },
        modifier = Modifier.debugTestTag("Clear All Annotations Dialog Button"),
        colors = ButtonDefaults.textButtonColors(contentColor = colorResource(R.color.pspdf__color_dark_blue)),
    ) {
        ClearAllButtonText(context)
    }
}
