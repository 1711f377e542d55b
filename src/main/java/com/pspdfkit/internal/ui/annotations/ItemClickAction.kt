package com.pspdfkit.internal.ui.annotations

import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Triggers the resolution of the item tap.
 */
internal class ItemClickAction(val onItemClick: (ListItem) -> Unit, val listItem: ListItem) : () -> Unit {

    override fun invoke() {
        // The item is captured at construction, so each row's action reports its own item.
        onItemClick(listItem)
    }
}
