/*
 * Reads the bookmark list's sizes and font sizes from dimension resources once, when the object is
 * built. It keeps the results for the bookmark UI. Each value comes from getDimension, which
 * returns pixels, and is then passed with the given Density to pxToDp or pxToSp. Later resource or
 * density changes are not picked up, so a new instance is needed after them.
 */
package com.pspdfkit.internal.ui.bookmarks

import android.content.Context
import androidx.compose.ui.unit.Density
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.internal.utilities.pxToSp

internal class BookmarkListValues(context: Context, density: Density) {

    val pageImageHeight = pxToDp(context.resources.getDimension(R.dimen.pspdf__bookmark_page_image_height), density)
    val pageImageWidth = pxToDp(context.resources.getDimension(R.dimen.pspdf__bookmark_page_image_width), density)
    val bottomBarHeight = pxToDp(context.resources.getDimension(R.dimen.pspdf__bookmark_bottom_bar_height), density)
    val bottomBarElevation = pxToDp(context.resources.getDimension(R.dimen.pspdf__bookmark_bottom_bar_elevation), density)
    val itemHorizontalPadding = pxToDp(context.resources.getDimension(R.dimen.pspdf__bookmark_item_horizontal_padding), density)
    val itemVerticalPadding = pxToDp(context.resources.getDimension(R.dimen.pspdf__bookmark_item_vertical_padding), density)
    val itemMinHeight = pxToDp(context.resources.getDimension(R.dimen.pspdf__bookmark_item_min_height), density)
    val itemElevation = pxToDp(context.resources.getDimension(R.dimen.pspdf__bookmark_item_elevation), density)
    val itemSmallPadding = pxToDp(context.resources.getDimension(R.dimen.pspdf__bookmark_item_small_padding), density)
    /**
     * Only the two font sizes go through pxToSp; every other value here goes through pxToDp.
     */
    val itemTitleFontSize = pxToSp(context.resources.getDimension(R.dimen.pspdf__bookmark_item_title_font_size), density)
    val itemSubTitleFontSize = pxToSp(context.resources.getDimension(R.dimen.pspdf__bookmark_item_subtitle_font_size), density)

    /**
     * Counts the vertical padding twice around the page image, so a 48 image height with padding 8
     * gives 64.
     */
    val bookmarkItemHeight = pageImageHeight + itemVerticalPadding + itemVerticalPadding
}
