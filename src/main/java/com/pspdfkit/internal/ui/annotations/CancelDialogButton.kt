package com.pspdfkit.internal.ui.annotations

import android.content.Context
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.colorResource
import com.pspdfkit.R

/**
 * The "Cancel" button in the confirmation dialog for clearing all annotations in the annotation
 * list.
 *
 * This simply dismisses the confirmation dialog and does nothing else.
 */
@Composable
internal fun CancelDialogButton(
    shouldShowDeleteDialog: MutableState<Boolean>,
    context: Context,
) {
    // remember has no key, so the handler keeps the first shouldShowDeleteDialog for as long as
    // this call stays in the composition.
    TextButton(
        onClick = remember { CancelDialogDismiss(shouldShowDeleteDialog) },
        colors = ButtonDefaults.textButtonColors(contentColor = colorResource(R.color.pspdf__color_dark_blue)),
    ) {
        CancelButtonText(context)
    }
}
