package com.pspdfkit.internal.ui.bookmarks

/**
 * Stateless singleton usable wherever a () -> Unit action is required.
 */
object BookmarkListPreviewNoOpAction : () -> Unit {

    override operator fun invoke() { /* no op for preview */ }
}
