package com.pspdfkit.internal.bookmarks

import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.adapters.bookmarks.BookmarkMetadataResolver

/**
 * What the bookmark list shows. [dirtyPages] are the pages whose thumbnails are to be drawn again;
 * [addedBookmark] is the one just added, which the list scrolls to and flashes.
 */
internal data class BookmarkListState(
    val themeConfiguration: OutlineViewThemeConfiguration? = null,
    val bookmarks: List<Bookmark> = emptyList(),
    val currentPage: Int? = null,
    val addedBookmark: Bookmark? = null,
    val isParentVisible: Boolean = true,
    val addButtonEnabled: Boolean = false,
    val bookmarkEditingEnabled: Boolean = false,
    val bookmarkRenamingEnabled: Boolean = false,
    val dirtyPages: MutableSet<Int> = LinkedHashSet(),
    val showPageLabels: Boolean = false,
    val bookmarkMetadataResolver: BookmarkMetadataResolver? = null,
)
