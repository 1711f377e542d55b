package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.pspdfkit.R

/**
 * Row with a radio button and one line of text whose size is adjusted by 1sp after each layout,
 * staying within minFontSize..maxFontSize: it grows until the text fills its width, then shrinks until it fits.
 */
@Composable
internal fun FontItem(
    text: String,
    isFontSelected: Boolean,
    onFontSelected: () -> Unit,
    fontStyle: TextStyle,
    maxFontSize: TextUnit,
    minFontSize: TextUnit,
) {
    // Remembered across recompositions, so each size change triggers a new layout and another
    // check. Starting at 12sp with a 30sp cap, it can take up to 18 layout passes to reach the
    // maximum.
    var fontSize by remember { mutableStateOf(minFontSize) }
    // Set once the text has been too wide, so the size settles instead of growing again; a new text may grow.
    var hasReachedWidth by remember(text) { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.pspdf__signatures_font_item_height))
            .padding(
                start = dimensionResource(id = R.dimen.pspdf__signatures_font_item_padding),
                end = dimensionResource(id = R.dimen.pspdf__signatures_font_item_padding),
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(
            selected = isFontSelected,
            onClick = onFontSelected,
            colors = RadioButtonDefaults.colors(
                selectedColor = colorResource(id = R.color.pspdf__color),
            ),
        )

        // We need to make sure that the text fits in smallest possible width of the screen
        Text(
            modifier = Modifier.padding(
                start = dimensionResource(
                    id = R.dimen.pspdf__signatures_font_item_text_padding,
                ),
            ),
            text = text,
            maxLines = 1,
            style = fontStyle.copy(fontSize = fontSize),
            onTextLayout = {
                if (it.hasVisualOverflow) {
                    // The text does not fit its one line: reduce the font size by 1sp, down to the minimum,
                    // and stop growing for this text.
                    hasReachedWidth = true
                    if (fontSize > minFontSize) {
                        fontSize = (fontSize.value - 1).sp
                    }
                } else if (!hasReachedWidth && fontSize < maxFontSize) {
                    // String fits, try to increase the font size if possible
                    fontSize = (fontSize.value + 1).sp
                }
            },
        )
    }
}
