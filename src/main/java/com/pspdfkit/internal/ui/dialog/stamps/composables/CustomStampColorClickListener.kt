/*
 * Serves as a no-argument click callback. It writes its fixed color into the shared color state,
 * then rebuilds the picker item from the current color, text and subtitle states and stores the
 * result in pickerItem.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pspdfkit.annotations.stamps.StampPickerItem

// Selects the given color and refreshes the picker item.
@Suppress("FunctionName", "unused")
internal class CustomStampColorClickListener(
    private val color: Int,
    private val context: Context,
    private val stampPickerItem: StampPickerItem,
    private val customColor: MutableIntState,
    private val customText: MutableState<String>,
    private val customSubtitle: MutableState<String>,
    private val pickerItem: MutableState<StampPickerItem>
) : () -> Unit {

    override fun invoke() {
        // This write must come before the rebuild below, because updatePickerItem reads
        // customColor.intValue rather than color.
        customColor.intValue = color
        pickerItem.value = updatePickerItem(
            context,
            customColor.intValue,
            customText.value,
            customSubtitle.value,
            stampPickerItem
        )
    }
}
