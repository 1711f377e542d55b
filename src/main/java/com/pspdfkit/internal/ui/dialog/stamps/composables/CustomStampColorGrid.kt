/*
 * Lays out one square swatch per default custom stamp color in a wrapping row of at most
 * NUM_COLUMNS per line, with each swatch sized from componentWidth. Each swatch gets its own
 * CustomStampColorClickListener bound to that color, and the listener writes customColor and
 * pickerItem. Because customColor is Compose state read during composition, that write recomposes
 * the grid and moves the check mark. The text, subtitle and picker states are only passed through
 * to the listener.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.material.Icon
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.utils.debugTestTag

// Grid of the default custom stamp colors; the selected color shows a check mark.
@Suppress("FunctionName", "unused")
internal class CustomStampColorGrid(
    private val pickerValues: StampPickerValues,
    private val density: Density,
    private val componentWidth: MutableIntState,
    private val context: Context,
    private val stampPickerItem: StampPickerItem,
    private val customColor: MutableIntState,
    private val customText: MutableState<String>,
    private val customSubtitle: MutableState<String>,
    private val pickerItem: MutableState<StampPickerItem>
) {

    /**
     * The OptIn is needed because FlowRow is used under the ExperimentalLayoutApi marker.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val rowModifier = Modifier
            .padding(vertical = COLOR_PICKER_MARGIN_DP.dp)
        // FlowRow places swatches left to right and wraps after NUM_COLUMNS items, so a list of 10
        // colors with NUM_COLUMNS of 5 fills two rows. The same spacing applies between columns
        // and between rows.
        FlowRow(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.spacedBy(pickerValues.colorGridSpacing),
            verticalArrangement = Arrangement.spacedBy(pickerValues.colorGridSpacing),
            maxItemsInEachRow = NUM_COLUMNS,
        ) {
            // The index is used only for the test tags, giving each swatch and its check mark tags
            // such as custom_stamp_color_picker_0 and custom_stamp_check_0.
            PresentationUtils.ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS.forEachIndexed { index, color ->
                val colorItemModifier = Modifier
                    .padding(pickerValues.colorGridPadding)
                    .debugTestTag("custom_stamp_color_picker_$index")
                // The Box stacks its children, so the check icon emitted after the Spacer is drawn
                // on top of the swatch and centered on it.
                Box(modifier = colorItemModifier) {
                    // The side is the block width for the current componentWidth, converted from
                    // px to dp, minus COLOR_PICKER_ITEM_SPACING. For example, a 48 dp block with a
                    // spacing of 4 gives a 44 dp swatch. Clipping comes before background and
                    // clickable, so both the fill and the click area follow the rounded shape.
                    Spacer(
                        modifier = Modifier
                            .size(
                                calculateBlockWidthDimension(componentWidth.intValue)
                                    .pxToDp(density) - COLOR_PICKER_ITEM_SPACING
                            )
                            .clip(RoundedCornerShape(pickerValues.colorGridPadding))
                            .background(Color(color))
                            .clickable(
                                onClick = CustomStampColorClickListener(
                                    color,
                                    context,
                                    stampPickerItem,
                                    customColor,
                                    customText,
                                    customSubtitle,
                                    pickerItem
                                )
                            )
                    )
                    // This compares raw color ints, so only swatches whose value equals the
                    // current custom color show a check. If that color is not in the default list,
                    // no swatch is checked, and duplicate entries would all be checked.
                    if (color == customColor.intValue) {
                        // The icon is tinted white whatever the swatch color is.
                        Icon(
                            painter = painterResource(id = R.drawable.pspdf__ic_done),
                            contentDescription = "",
                            modifier = Modifier
                                .align(Alignment.Center)
                                .debugTestTag("custom_stamp_check_$index"),
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}
