/*
 * Reads the document info list's dimensions from resources once, in pixels, and converts them for
 * Compose. Spacing is converted to dp and the group title size to sp, both through the given
 * density. Several paddings share the same value.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.compose.ui.unit.Density
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.internal.utilities.pxToSp

/** Sizes of the document info list, read in pixels and converted with the given density. */
internal class DocumentInfoValues(context: Context, density: Density) {
    private val padding = context.resources.getDimension(R.dimen.pspdf__document_info_padding).pxToDp(density)
    private val smallPadding = context.resources.getDimension(R.dimen.pspdf__document_info_small_padding).pxToDp(density)

    val horizontalPaddingStart = padding
    val horizontalPaddingEnd = padding
    val verticalPaddingTop = padding
    val verticalPaddingBottom = padding
    val groupTitleMarginBottom = smallPadding
    /**
     * Zero pixels stays zero in dp, so the group icon starts flush with the content.
     */
    val groupIconMarginStart = 0f.pxToDp(density)
    val groupIconSize = context.resources.getDimension(R.dimen.pspdf__document_info_icon_size).pxToDp(density)
    /**
     * Icon size plus padding, so content lines up past the icon; for example, a 24 dp icon and 16
     * dp padding give 40 dp.
     */
    val groupContentMarginStart = groupIconSize + padding
    val itemSpacing = smallPadding
    val groupTitleTextSize = context.resources.getDimension(R.dimen.pspdf__document_info_group_title_text_size).pxToSp(density)
}
