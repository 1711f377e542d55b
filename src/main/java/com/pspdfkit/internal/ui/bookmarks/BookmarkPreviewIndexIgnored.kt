/*
 * A callback for previews that ignores both the bookmark and the index.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

object BookmarkPreviewIndexIgnored : (Bookmark, Int) -> Unit {

    override operator fun invoke(bookmark: Bookmark, index: Int) { /* no op for preview */ }
}
