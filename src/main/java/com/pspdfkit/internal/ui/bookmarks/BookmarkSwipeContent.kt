/*
 * Builds the row content for one bookmark. It styles the item, decides whether the item's
 * background should animate, and sends taps either to the rename dialog while editing or to the
 * click callback otherwise. Shared MutableState holders carry the editing mode, the clicked
 * bookmark, the dialog flag and the just-added flag between this content and its caller.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration

/**
 * Function to draw the content of the clickable bookmark that can be swiped.
 */
@Composable
internal fun bookmarkSwipeContent(
    theme: OutlineViewThemeConfiguration,
    state: BookmarkListState,
    bookmark: Bookmark,
    bookmarks: List<Bookmark>,
    bookmarkListValues: BookmarkListValues,
    isEditing: MutableState<Boolean>,
    isBookmarkAdded: MutableState<Boolean>,
    onBookmarkClick: (Bookmark) -> Unit,
    clickedBookmark: MutableState<Bookmark?>,
    shouldShowRenameDialog: MutableState<Boolean>
): @Composable RowScope.() -> Unit {
    return {
        val bookmarkItemStyling = theme.getBookmarkListItemStyling()
        // This is true when the bookmark is the newly added one and the flag is still set, or when
        // the list holds exactly one bookmark, because && binds before ||.
        val shouldAnimate = state.addedBookmark?.uuid == bookmark.uuid && isBookmarkAdded.value ||
            bookmarks.size == 1
        val modifier = Modifier.fillMaxWidth()
            .clickable {
                // The bookmark is stored before branching, so it is set even when renaming is
                // disabled and nothing else happens.
                clickedBookmark.value = bookmark
                if (isEditing.value) {
                    if (state.bookmarkRenamingEnabled) {
                        shouldShowRenameDialog.value = true
                    }
                } else {
                    onBookmarkClick(bookmark)
                }
            }
        // Clearing the added flag in onBookmarkHighlighted turns shouldAnimate off on the next
        // recomposition unless only one bookmark remains.
        BookmarkListItem(
            bookmark = bookmark,
            state = state,
            styling = bookmarkItemStyling,
            isEditing = isEditing.value,
            animateBackgroundColor = shouldAnimate,
            onBookmarkHighlighted = remember { { isBookmarkAdded.value = false } },
            values = bookmarkListValues,
            modifier
        )
    }
}
