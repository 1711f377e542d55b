/*
 * Composable label that shows the localized cancel string and can only be called inside a
 * RowScope.
 */
package com.pspdfkit.internal.ui.annotations

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.LocalizationUtils

@Composable
internal fun RowScope.CancelButtonText(context: Context) {
    // Kotlin's uppercase() applies locale-independent rules, not the device locale.
    Text(text = LocalizationUtils.getString(context, R.string.pspdf__cancel).uppercase())
}
