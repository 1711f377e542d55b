/*
 * Converts the stamp picker's padding and spacing dimension resources from pixels to Dp once,
 * using the given Density, so that the screen's composables can share them.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp

/**
 * Class container for the stamp picker screen's shared values.
 */
internal class StampPickerValues(context: Context, density: Density) {
    val horizontalPadding: Dp
    val verticalPadding: Dp
    val fabPadding: Dp
    val colorGridPadding: Dp
    val colorGridSpacing: Dp
    val headerPadding: Dp

    init {
        // getDimension returns pixels already scaled for the display, so pxToDp with a matching
        // density gives back the resource's dp value.
        horizontalPadding = context.resources.getDimension(R.dimen.pspdf__stamp_picker_horizontal_padding).pxToDp(density)
        verticalPadding = context.resources.getDimension(R.dimen.pspdf__stamp_picker_vertical_padding).pxToDp(density)
        fabPadding = context.resources.getDimension(R.dimen.pspdf__stamp_picker_fab_padding).pxToDp(density)
        colorGridPadding = context.resources.getDimension(R.dimen.pspdf__stamp_picker_color_grid_padding).pxToDp(density)
        colorGridSpacing = context.resources.getDimension(R.dimen.pspdf__stamp_picker_color_grid_spacing).pxToDp(density)
        headerPadding = context.resources.getDimension(R.dimen.pspdf__stamp_picker_header_padding).pxToDp(density)
    }
}
