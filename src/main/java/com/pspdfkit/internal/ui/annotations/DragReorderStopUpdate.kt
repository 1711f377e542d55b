package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Triggers the update of the dragged item when the drag-to-reorder is being stopped.
 */
private suspend fun dragReorderStopUpdate(
    onItemPositionSet: (ListItem, ListItem, Int) -> Unit,
    listItems: List<ListItem>,
    itemsBetweenHeaders: SnapshotStateList<ListItem>,
    slideStates: SnapshotStateMap<ListItem, SlideState>,
    dragDelta: MutableFloatState,
    currentIndex: MutableIntState,
    shouldStopDragToReorder: MutableState<Boolean>
) {
    // Place the dragged item at the first or last item between the headers, depending on the drag direction.
    if (dragDelta.floatValue < 0) {
        // When dragging up, the target is the first item of the section. indexOf maps it back into
        // listItems. itemsBetweenHeaders must not be empty, since first() throws on an empty list.
        onItemPositionSet(
            listItems[currentIndex.intValue],
            listItems[listItems.indexOf(itemsBetweenHeaders.first())],
            0
        )
    } else {
        // When dragging down, the target is the last item of the section, and a delta of exactly 0
        // takes this branch. Placement is 0 here, unlike the -1 or 1 used on a normal drop.
        onItemPositionSet(
            listItems[currentIndex.intValue],
            listItems[listItems.indexOf(itemsBetweenHeaders.last())],
            0
        )
    }

    // The item is placed, reset all the slideStates of the items in the list.
    slideStates.putAll(listItems.associateWith { SlideState.NONE })

    // set the shouldStopDragToReorder to false and reset the currentIndex to -1.
    shouldStopDragToReorder.value = false
    // Both resets happen after the callback, which still reads currentIndex.
    currentIndex.intValue = -1
}
