package com.pspdfkit.compose.ui

/** Object describing an item inside [PopupMenu]. */
sealed interface PopupMenuItem {
    /** List item. */
    val text: String

    /** If set, called when item was clicked. */
    val action: () -> Unit
}
