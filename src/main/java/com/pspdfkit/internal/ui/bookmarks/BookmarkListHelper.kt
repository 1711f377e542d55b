package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.utilities.ColorUtils

/**
 * While editing, the edit slot shows the done icon, so one button switches between both modes.
 */
internal fun OutlineViewThemeConfiguration.getBookmarkListBottomBarStyling(isEditing: Boolean) =
    BookmarkListBottomBarStyling(
        backgroundColor = this.bookmarksBarBackgroundColor,
        addIcon = this.bookmarksAddIcon,
        editingIcon = if (isEditing) this.bookmarksDoneIcon else this.bookmarksEditIcon,
        iconColor = this.bookmarksBarIconColor,
    )

internal fun OutlineViewThemeConfiguration.getBookmarkListItemStyling(): BookmarkListItemStyling {
    // The sub text colour is derived by brightening the default text colour rather than taken
    // from a separate theme value.
    return BookmarkListItemStyling(
        dragHandleIcon = this.bookmarksDragHandleIcon,
        defaultTextColor = this.defaultTextColor,
        defaultSubTextColor = ColorUtils.brightenColor(this.defaultTextColor),
        accentColor = this.bookmarksCurrentPageColor,
    )
}
