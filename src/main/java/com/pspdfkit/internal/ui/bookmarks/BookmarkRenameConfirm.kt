/*
 * Handles a confirmed rename by hiding the dialog and renaming the clicked bookmark.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState
import com.pspdfkit.bookmarks.Bookmark

internal class BookmarkRenameConfirm(
    private val shouldShowRenameDialog: MutableState<Boolean>,
    private val clickedBookmark: MutableState<Bookmark?>,
    private val onRenameBookmark: (Bookmark, String) -> Unit,
) : (String) -> Unit {

    override operator fun invoke(newName: String) {
        shouldShowRenameDialog.value = false
        // If no bookmark is selected, the dialog still closes and nothing is renamed.
        clickedBookmark.value?.let { onRenameBookmark(it, newName) }
    }
}
