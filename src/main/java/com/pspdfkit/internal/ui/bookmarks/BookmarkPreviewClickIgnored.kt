/*
 * A click callback for previews that ignores the bookmark it receives.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

object BookmarkPreviewClickIgnored : (Bookmark) -> Unit {

    override operator fun invoke(bookmark: Bookmark) { /* no op for preview */ }
}
