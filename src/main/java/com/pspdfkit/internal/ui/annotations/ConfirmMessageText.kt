package com.pspdfkit.internal.ui.annotations

import android.content.Context
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.pspdfkit.R
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.utilities.LocalizationUtils

@Composable
internal fun ConfirmMessageText(
    context: Context,
    theme: OutlineViewThemeConfiguration,
) {
    // The style from body2 is kept, but its colour is replaced by the theme's defaultTextColor as an
    // ARGB Color.
    Text(
        text = LocalizationUtils.getString(context, R.string.pspdf__clear_annotations_confirm),
        style = MaterialTheme.typography.body2.copy(color = Color(theme.defaultTextColor)),
    )
}
