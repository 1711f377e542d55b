/*
 * After a bookmark is added, sets the added flag and animates the list so that it scrolls to the
 * new bookmark.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState

internal suspend fun scrollToAddedBookmark(
    state: BookmarkListState,
    bookmarks: List<Bookmark>,
    listState: LazyListState,
    isBookmarkAdded: MutableState<Boolean>,
) {
    // Bookmark added, scroll to it.
    state.addedBookmark?.let { addedBookmark ->
        isBookmarkAdded.value = true
        val index = bookmarks.indexOf(addedBookmark)
        // The flag is set even when no scroll happens: a bookmark missing from the list (-1) or
        // already first (0) needs no scroll.
        if (index != -1 && index > 0) {
            listState.animateScrollToItem(index, 0)
        }
    }
}
