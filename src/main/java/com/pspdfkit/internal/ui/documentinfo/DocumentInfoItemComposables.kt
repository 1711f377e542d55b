/*
 * Renders one document info item in its viewing or editing form, and the button that switches
 * between the two. Items hold their values as Compose state, so a text field or an edge label
 * writes straight into the item and the next recomposition shows it; no callback reports edits.
 * The button draws the done or edit icon from state.isInEditingMode and hands presses to its
 * caller.
 */
package com.pspdfkit.internal.ui.documentinfo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.documentinfo.DocumentInfoState
import com.pspdfkit.internal.documentinfo.DocumentInfoValues
import com.pspdfkit.utils.debugTestTag

/** An item's title over its value; an editable item is a text field while editing. */
@Composable
internal fun DocumentInfoItemComposable(state: DocumentInfoState, item: DocumentInfoItem, values: DocumentInfoValues) {
    val colors = UiTheme.colors.documentInfoColorScheme
    Column {
        Text(text = item.title, color = colors.itemTitleTextColor)
        // Both conditions are needed: an item made with isEditable false stays plain text even
        // while editing.
        if (state.isInEditingMode && item.isEditable) {
            // onValueChange writes into item.value, which is mutable state, so the field shows
            // each keystroke. The test tag carries the type name, so for TITLE it reads "Document
            // Info TITLE".
            TextField(
                value = item.value,
                onValueChange = { item.value = it },
                modifier = Modifier.debugTestTag("Document Info " + item.type),
                colors = TextFieldDefaults.textFieldColors(textColor = colors.itemValueTextColor, backgroundColor = Color.Transparent),
            )
        } else {
            // In viewing mode, half the item spacing separates the value from its title; the text
            // field gets no such padding.
            Text(text = item.value, color = colors.itemValueTextColor, modifier = Modifier.padding(top = values.itemSpacing / 2))
        }
    }
}

/** The page binding; while editing, each edge is offered and the chosen one is marked. */
@Composable
internal fun DocumentInfoPageBindingItemComposable(state: DocumentInfoState, item: PageBindingDocumentInfoItem, values: DocumentInfoValues) {
    // Outside editing the item shows like any other, with its value already holding the edge's
    // label.
    if (!state.isInEditingMode) {
        DocumentInfoItemComposable(state, item, values)
        return
    }
    val colors = UiTheme.colors.documentInfoColorScheme
    val context = LocalContext.current
    Column {
        Text(text = item.title, color = colors.itemTitleTextColor)
        Row {
            // Only the two edges are offered, so UNKNOWN can be displayed but never chosen here.
            listOf(PageBinding.LEFT_EDGE, PageBinding.RIGHT_EDGE).forEach { binding ->
                Text(
                    text = PageBindingDocumentInfoItem.label(context, binding),
                    color = if (item.pageBinding == binding) colors.itemValueTextColor else colors.itemValueHintTextColor,
                    modifier = Modifier.clickable { item.pageBinding = binding }.padding(end = values.itemSpacing),
                )
            }
        }
    }
}

/** Enters the editing mode, or saves while editing. */
@Composable
internal fun DocumentInfoFab(modifier: Modifier, state: DocumentInfoState, onClick: () -> Unit) {
    val colors = UiTheme.colors.documentInfoColorScheme
    // The 16 dp padding comes after the caller's modifier, so it keeps the button off the edges of
    // the corner it is aligned to.
    FloatingActionButton(
        onClick = onClick,
        modifier = modifier.padding(16.dp).debugTestTag("Document Info Fab"),
        backgroundColor = colors.fabBackgroundColor,
    ) {
        Icon(
            painter = painterResource(if (state.isInEditingMode) R.drawable.pspdf__ic_done else R.drawable.pspdf__ic_edit),
            contentDescription = stringResource(R.string.pspdf__edit),
            tint = colors.fabIconColor,
        )
    }
}
