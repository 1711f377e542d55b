/*
 * Reads the annotation list's dimension resources once, at construction, and converts their pixel
 * values into Compose units with the given Density. The values therefore stay as they were
 * computed, even if the density changes later.
 */
package com.pspdfkit.internal.annotations

import android.content.Context
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.internal.utilities.pxToSp
import androidx.compose.ui.unit.Density

internal class AnnotationListValues(context: Context, density: Density) {

    val listItemHeight = context.resources.getDimension(R.dimen.pspdf__annotation_list_item_height).pxToDp(density)

    val bottomBarHeight = context.resources.getDimension(R.dimen.pspdf__annotation_list_bottom_bar_height).pxToDp(density)

    val bottomBarElevation = context.resources.getDimension(R.dimen.pspdf__annotation_list_bottom_bar_elevation).pxToDp(density)

    /**
     * Text sizes are converted with pxToSp, and all other sizes with pxToDp.
     */
    val itemTextSize = context.resources.getDimension(R.dimen.pspdf__annotation_list_item_title_text_size).pxToSp(density)

    val itemPadding = context.resources.getDimension(R.dimen.pspdf__annotation_list_item_padding).pxToDp(density)

    val footerPadding = context.resources.getDimension(R.dimen.pspdf__annotation_list_footer_padding).pxToDp(density)

    val headerTextSize = context.resources.getDimension(R.dimen.pspdf__annotation_list_header_text_size).pxToSp(density)
}
