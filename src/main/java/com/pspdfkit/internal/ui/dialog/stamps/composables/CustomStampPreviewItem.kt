/*
 * Lazy-list item of the stamp creator. It renders the current picker item, with its subtitle, to a
 * bitmap and shows it. All of the creator's shared states are passed on to the colour grid below,
 * which edits them.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Density
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.annotations.stamps.StampPickerItem

/** The creator's live preview of the stamp being made, with the colour grid below it. */
@Composable
internal fun LazyItemScope.customStampPreviewItem(
    pickerValues: StampPickerValues,
    density: Density,
    componentWidth: MutableIntState,
    context: Context,
    stampPickerItem: StampPickerItem,
    customColor: MutableIntState,
    customText: MutableState<String>,
    customSubtitle: MutableState<String>,
    pickerItem: MutableState<StampPickerItem>,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = pickerValues.horizontalPadding)) {
        // Keyed on the subtitle and the picker item only. The bitmap is rebuilt when either of
        // them changes and is reused on other recompositions.
        val preview = remember(customSubtitle.value, pickerItem.value) {
            createStampDrawable(context, customSubtitle.value, pickerItem.value)?.toBitmap()?.asImageBitmap()
        }
        // When no drawable can be made, no image is shown and the colour grid follows directly.
        preview?.let {
            Image(
                bitmap = it,
                contentDescription = pickerItem.value.title,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(pickerValues.verticalPadding),
            )
        }
        // CustomStampColorGrid returns a function of the lazy item scope, which is invoked here
        // with this item's scope.
        CustomStampColorGrid(
            pickerValues, density, componentWidth, context, stampPickerItem, customColor, customText, customSubtitle, pickerItem,
        )(this@customStampPreviewItem)
    }
}
