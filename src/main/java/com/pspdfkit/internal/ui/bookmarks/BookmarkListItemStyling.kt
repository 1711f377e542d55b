/*
 * Holds the drag handle icon, text colors and accent color for bookmark list items.
 */
package com.pspdfkit.internal.ui.bookmarks

internal data class BookmarkListItemStyling(
    val dragHandleIcon: Int,
    val defaultTextColor: Int,
    val defaultSubTextColor: Int,
    val accentColor: Int,
)
