package com.pspdfkit.compose.ui

/** Basic implementation of [PopupMenuItem] holding [text] and [action] for an item.
 */
data class PopupMenuItemImpl(override val text: String, override val action: () -> Unit) :
    PopupMenuItem
