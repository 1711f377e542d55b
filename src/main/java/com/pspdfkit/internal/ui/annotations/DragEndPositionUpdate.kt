package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Triggers the update of the position of the dragged item.
 */
private suspend fun dragEndPositionUpdate(
    onItemPositionSet: (ListItem, ListItem, Int) -> Unit,
    listItems: List<ListItem>,
    slideStates: SnapshotStateMap<ListItem, SlideState>,
    dragDelta: MutableFloatState,
    currentIndex: MutableIntState,
    destinationIndex: MutableIntState,
    isPlaced: MutableState<Boolean>
) {
    // Place the dragged item at the destination index, -1 when dragging up and 1 when dragging down.
    val placement = if (dragDelta.floatValue < 0) -1 else 1
    // Both indices are read here, before currentIndex is reset below, so they must still be valid
    // positions. A dragDelta of exactly 0 counts as downward (placement 1).
    onItemPositionSet(
        listItems[currentIndex.intValue],
        listItems[destinationIndex.intValue],
        placement
    )

    // The item is placed, reset all the slideStates of the items in the list.
    slideStates.putAll(listItems.associateWith { SlideState.NONE })

    // Reset the currentIndex to -1 and clear the placed flag.
    currentIndex.intValue = -1
    // -1 marks that no item is being dragged.
    isPlaced.value = false
}
