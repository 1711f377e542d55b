/*
 * Composable RowScope label that shows the localized clear-annotations string.
 */
package com.pspdfkit.internal.ui.annotations

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.LocalizationUtils

@Composable
internal fun RowScope.ClearAllButtonText(context: Context) {
    // The string is looked up with the given context, then capitalized by Kotlin's
    // locale-independent uppercase().
    Text(text = LocalizationUtils.getString(context, R.string.pspdf__clear_annotations).uppercase())
}
