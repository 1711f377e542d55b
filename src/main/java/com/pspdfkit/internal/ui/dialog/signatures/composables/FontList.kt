/*
 * Shows a scrolling list of fonts, each row previewing the typed signature in that font, or a
 * localized placeholder when nothing usable was typed. Selection is held here, starting at the
 * first font, and each tap both updates it and forwards the font to onFontSelected. The selected
 * row draws in fontColor and the others in a faded mix of fontColor and the background. FontItem
 * then fits each preview between 12sp and 30sp.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.annotation.ColorInt
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font

/**
 * Share of fontColor in the blend for unselected rows: 0.3 gives 30% text color and 70%
 * background.
 */
private const val UNSELECTED_FONT_ALPHA = 0.3f

@Composable
internal fun FontList(
    fonts: List<Font>,
    onFontSelected: (Font) -> Unit,
    modifier: Modifier = Modifier,
    @ColorInt fontColor: Int,
    typedSignature: String?,
) {
    val listState = rememberLazyListState()
    val context = LocalContext.current
    // Same color as the list background, read as an ARGB int so it can be blended with fontColor.
    val backgroundColor = ContextCompat.getColor(
        context,
        R.color.pspdf__electronic_signature_font_select_bg_color,
    )

    // Keeps track of the selected font
    var selectedFont by remember { mutableStateOf(fonts.firstOrNull()) }

    // Recomputed only when typedSignature changes; null, empty or whitespace-only input falls back
    // to the placeholder, so every row has text to show.
    val textToDisplay = remember(typedSignature) {
        mutableStateOf(
            if (typedSignature.isNullOrBlank()) {
                context.getString(R.string.pspdf__signature)
            } else {
                typedSignature
            },
        )
    }

    // Show the fonts list
    LazyColumn(
        state = listState,
        modifier = modifier
            .background(
                color = colorResource(id = R.color.pspdf__electronic_signature_font_select_bg_color),
            )
            .padding(
                bottom = dimensionResource(id = R.dimen.pspdf__signatures_font_list_bottom_padding),
            ),
    ) {
        items(fonts) { font ->
            val isSelected = selectedFont == font
            // Local selection is set before notifying the caller so the radio buttons redraw; a
            // font without a default typeface gets a null family and the default font.
            FontItem(
                text = textToDisplay.value,
                isFontSelected = isSelected,
                onFontSelected = {
                    selectedFont = font
                    onFontSelected(font)
                },
                fontStyle = TextStyle(
                    fontFamily = font.defaultTypeface?.let { FontFamily(it) },
                    color = if (isSelected) {
                        Color(fontColor)
                    } else {
                        // Example: white background and black fontColor give about 178 per
                        // channel, a light gray.
                        Color(
                            ColorUtils.blendARGB(
                                backgroundColor,
                                fontColor,
                                UNSELECTED_FONT_ALPHA,
                            ),
                        )
                    },
                ),
                maxFontSize = 30.sp,
                minFontSize = 12.sp,
            )
            // Drawn after every row, including the last.
            Divider()
        }
    }
}
