package com.pspdfkit.compose.ui

import android.content.Context

/** Basic implementation of [PopupMenuItem] holding [text] ([textId]) and [action] for an item.
 */
data class PopupMenuItemResImpl(
    val context: Context,
    val textId: Int,
    override val action: () -> Unit
) : PopupMenuItem {
    /**
     * Resolved once at construction, so later locale or configuration changes don't update it.
     */
    override val text: String = context.getString(textId)
}
