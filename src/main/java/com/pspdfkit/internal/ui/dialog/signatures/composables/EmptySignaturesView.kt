/*
 * A single grey text taken from the no-signatures string resource. It takes no parameters, so its
 * wording and colour never vary.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.pspdfkit.R

/** Shown in place of the saved-signature list while it is empty. */
@Composable
internal fun EmptySignaturesView() {
    Text(text = stringResource(R.string.pspdf__no_signatures), color = colorResource(R.color.pspdf__color_gray))
}
