/*
 * Adds the custom stamp editor to a lazy list as two entries: a preview, then date and time
 * toggles. The preview and the toggles share the caller's mutable state holders for color, text,
 * subtitle and picker item. Flipping either switch stores the new flag, recomputes the subtitle
 * from both flags, then rebuilds pickerItem from the current color, text and subtitle. The accept
 * button reads that same pickerItem when tapped, so every toggle change is reflected in the item
 * it submits.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.utils.debugTestTag

/**
 * This function only reads and writes the caller's state holders and never creates new ones, so
 * edits made here persist across recompositions and reach every other reader of the same
 * instances.
 */
internal fun LazyListScope.CustomStampLazyColumnContent(
    pickerValues: StampPickerValues,
    density: Density,
    componentWidth: MutableIntState,
    context: Context,
    stampPickerItem: StampPickerItem,
    customColor: MutableIntState,
    customText: MutableState<String>,
    customSubtitle: MutableState<String>,
    pickerItem: MutableState<StampPickerItem>,
    styling: StampPickerStyling,
    isDateChecked: MutableState<Boolean>,
    isTimeChecked: MutableState<Boolean>,
) {
    // The first list entry hands all shared state holders to customStampPreviewItem, so it works
    // from the same values the switches below change.
    item {
        customStampPreviewItem(
            pickerValues,
            density,
            componentWidth,
            context,
            stampPickerItem,
            customColor,
            customText,
            customSubtitle,
            pickerItem,
        )
    }
    // Both switch rows are placed in one Column inside a single list item, so they scroll
    // together.
    item {
        // Padding is horizontal only; vertical padding is zero.
        Column(modifier = Modifier.padding(horizontal = PADDING_HORIZONTAL.dp, vertical = 0.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label sits at the start of the row and the switch at the end, because
                // SpaceBetween pushes them apart across the full width.
                Text(text = stringResource(R.string.pspdf__date_switch))
                // The callback order matters: the flag is written first, because getDate reads
                // both flags from state. The subtitle is written next, because updatePickerItem
                // reads customSubtitle.value. For example, turning date on while time is off calls
                // getDate(context, true, false) and builds the item from that result.
                Switch(
                    checked = isDateChecked.value,
                    onCheckedChange = {
                        isDateChecked.value = it
                        customSubtitle.value = getDate(
                            context,
                            isDateChecked.value,
                            isTimeChecked.value,
                        )
                        pickerItem.value =
                            updatePickerItem(
                                context,
                                customColor.intValue,
                                customText.value,
                                customSubtitle.value,
                                stampPickerItem,
                            )
                    },
                    modifier = Modifier.debugTestTag(
                        "custom_stamp_date_switch",
                    ),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(styling.primaryColor),
                        checkedTrackColor = Color(styling.primaryColor),
                    ),
                )
            }
            // The time row mirrors the date row, with its own label and test tag.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = stringResource(R.string.pspdf__time_switch))
                // Only isTimeChecked is flipped here, but the subtitle is still recomputed from
                // both flags. The current date setting is therefore kept whenever time is toggled.
                Switch(
                    checked = isTimeChecked.value,
                    onCheckedChange = {
                        isTimeChecked.value = it
                        customSubtitle.value = getDate(
                            context,
                            isDateChecked.value,
                            isTimeChecked.value,
                        )
                        pickerItem.value =
                            updatePickerItem(
                                context,
                                customColor.intValue,
                                customText.value,
                                customSubtitle.value,
                                stampPickerItem,
                            )
                    },
                    modifier = Modifier.debugTestTag(
                        "custom_stamp_time_switch",
                    ),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(styling.primaryColor),
                        checkedTrackColor = Color(styling.primaryColor),
                    ),
                )
            }
        }
    }
}
