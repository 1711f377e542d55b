/*
 * Shows a Material alert dialog with a title, one editable text field and a centered row of two
 * buttons. The field starts with defaultText and keeps edits in local state, which the positive
 * button passes to its callback. The dialog has no visibility flag, so the caller shows or hides
 * it by composing it or not.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

@Composable
internal fun DialogWithTextInput(
    title: String,
    defaultText: String,
    positiveText: String,
    negativeText: String,
    onPositiveClick: (text: String) -> Unit,
    onNegativeClick: () -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The remember has no key, so a later change to defaultText does not overwrite what the user
    // has typed while the dialog stays composed.
    var text by remember { mutableStateOf(defaultText) }

    AlertDialog(
        onDismissRequest = onDismissRequest,
        buttons = {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxWidth(),
            ) {
                Row {
                    // The negative button and dismissal pass no text, so edits are dropped unless
                    // the caller handles them.
                    TextButton(onClick = { onNegativeClick() }) {
                        Text(negativeText)
                    }
                    // Sends the current text: if "Some text" is edited to "Chapter 1",
                    // onPositiveClick receives "Chapter 1".
                    TextButton(onClick = { onPositiveClick(text) }) {
                        Text(positiveText)
                    }
                }
            }
        },
        modifier = modifier,
        title = { Text(title) },
        text = {
            TextField(
                value = text,
                onValueChange = { text = it },
                colors = TextFieldDefaults.textFieldColors(backgroundColor = Color.Transparent),
            )
        },
    )
}

@Preview
@Composable
fun DialogWithTextInputPreview() {
    // The callbacks are no-ops, so the preview's buttons do nothing.
    DialogWithTextInput(
        title = "A title",
        defaultText = "Some text",
        positiveText = "Ok",
        negativeText = "Cancel",
        onPositiveClick = {},
        onNegativeClick = {},
        onDismissRequest = {},
    )
}
