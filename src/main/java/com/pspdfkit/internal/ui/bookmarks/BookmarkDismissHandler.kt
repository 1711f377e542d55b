/*
 * Builds a (DismissValue) -> Boolean callback that deletes the bookmark on a start-ward dismissal.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.material.DismissValue
import com.pspdfkit.bookmarks.Bookmark

/**
 * Function to handle the dismissal of a bookmark.
 */
internal fun bookmarkDismissHandler(
    onDeleteConfirmed: (Bookmark) -> Unit,
    bookmark: Bookmark
): (DismissValue) -> Boolean {
    return { value ->
        if (value == DismissValue.DismissedToStart) {
            onDeleteConfirmed(bookmark)
        }
        // Every value returns true, so no state change is refused, end-ward swipes included.
        true
    }
}
