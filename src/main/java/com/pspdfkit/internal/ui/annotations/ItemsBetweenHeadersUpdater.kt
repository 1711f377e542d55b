package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.pspdfkit.internal.annotations.calculateItemsBetweenHeaders
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Callback function to update the itemsBetweenHeaders list for the item at the given index.
 */
internal class ItemsBetweenHeadersUpdater(
    val itemsBetweenHeaders: SnapshotStateList<ListItem>,
    val listItems: List<ListItem>
) :
    (Int) -> Unit {

    override fun invoke(currentIndex: Int) {
        // Clearing first means no items from a previously computed section are left behind when
        // the new section is added.
        itemsBetweenHeaders.clear()
        itemsBetweenHeaders.addAll(calculateItemsBetweenHeaders(currentIndex, listItems))
    }
}
