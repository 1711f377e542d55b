/*
 * Serves as the checked-change callback for the date option, updating the date flag, the subtitle
 * and the picker item states in that order.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pspdfkit.annotations.stamps.StampPickerItem

// Toggles the date, rebuilds the subtitle and refreshes the picker item.
@Suppress("FunctionName", "unused")
internal class CustomStampDateCheckedListener(
    private val context: Context,
    private val stampPickerItem: StampPickerItem,
    private val isDateChecked: MutableState<Boolean>,
    private val isTimeChecked: MutableState<Boolean>,
    private val customSubtitle: MutableState<String>,
    private val customColor: MutableIntState,
    private val customText: MutableState<String>,
    private val pickerItem: MutableState<StampPickerItem>
) : (Boolean) -> Unit {

    override fun invoke(checked: Boolean) {
        isDateChecked.value = checked
        // This sits between the flag update and the rebuild, so getDate sees the new date flag and
        // updatePickerItem sees the new subtitle. The time flag is only read.
        customSubtitle.value = getDate(context, isDateChecked.value, isTimeChecked.value)
        pickerItem.value = updatePickerItem(
            context,
            customColor.intValue,
            customText.value,
            customSubtitle.value,
            stampPickerItem
        )
    }
}
