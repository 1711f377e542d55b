/*
 * Serves as the text-change callback of the stamp text field, keeping the stored text and the
 * rebuilt picker item in step with each edit.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pspdfkit.annotations.stamps.StampPickerItem

// Stores the edited stamp text (at most 40 characters) and refreshes the picker item.
@Suppress("FunctionName", "unused")
internal class CustomStampTextChangeListener(
    private val context: Context,
    private val stampPickerItem: StampPickerItem,
    private val customText: MutableState<String>,
    private val customColor: MutableIntState,
    private val customSubtitle: MutableState<String>,
    private val pickerItem: MutableState<StampPickerItem>
) : (String) -> Unit {

    override fun invoke(newText: String) {
        // take leaves text shorter than MAX_TITLE_LENGTH unchanged and cuts longer input, so a
        // pasted overlong string is stored and rendered truncated.
        customText.value = newText.take(MAX_TITLE_LENGTH)
        pickerItem.value = updatePickerItem(
            context,
            customColor.intValue,
            customText.value,
            customSubtitle.value,
            stampPickerItem
        )
    }
}
