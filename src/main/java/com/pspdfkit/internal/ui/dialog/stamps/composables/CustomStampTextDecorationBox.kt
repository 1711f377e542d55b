/*
 * Decorates the stamp text field, drawing a hint in styling.hintColor while customText is empty.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.pspdfkit.R

// Shows a hint while the stamp text is empty, followed by the text field itself.
@Suppress("FunctionName", "unused")
internal class CustomStampTextDecorationBox(private val styling: StampPickerStyling, private val customText: MutableState<String>) {

    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        // Reading customText.value here makes the hint disappear on recomposition as soon as the
        // text becomes non-empty.
        if (customText.value.isEmpty()) {
            Text(
                text = stringResource(id = R.string.pspdf__stamp_text),
                style = TextStyle(color = Color(styling.hintColor))
            )
        }
        // Always emitted, so the editable field stays present whether or not the hint shows.
        innerTextField()
    }
}
