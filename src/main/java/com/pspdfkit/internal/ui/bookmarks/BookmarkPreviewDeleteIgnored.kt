/*
 * A delete callback that does nothing, usable wherever a (Bookmark) -> Unit is needed, such as in
 * previews.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

/**
 * Same behaviour as BookmarkPreviewClickIgnored; it ignores the bookmark passed to it.
 */
object BookmarkPreviewDeleteIgnored : (Bookmark) -> Unit {

    override operator fun invoke(bookmark: Bookmark) { /* no op for preview */ }
}
