package com.pspdfkit.internal.ui.bookmarks

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * The styling parameters for the `BookmarkListBottomBar`.
 * @param backgroundColor A background color for the bottom bar.
 * @param addIcon An icon resource id to be shown on the "Add" action.
 * @param editingIcon An icon resource id to be shown on the "Edit" action.
 * @param iconColor A color for the icons, applied to both enabled and disabled bottom bar items.
 */
internal data class BookmarkListBottomBarStyling(
    @ColorInt val backgroundColor: Int,
    @DrawableRes val addIcon: Int,
    @DrawableRes val editingIcon: Int,
    @ColorInt val iconColor: Int,
)
