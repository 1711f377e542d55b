/*
 * A rename callback for previews that ignores the bookmark and the new name.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

object BookmarkPreviewRenameIgnored : (Bookmark, String) -> Unit {

    override operator fun invoke(bookmark: Bookmark, name: String) { /* no op for preview */ }
}
