package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pspdfkit.internal.annotations.isHeader
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Callback function to invoke the handling of the drag gesture.
 */
internal class DragChangedHandler(
    val listItems: List<ListItem>,
    val dragDelta: MutableFloatState,
    val currentIndex: MutableIntState,
    val destinationIndex: MutableIntState,
    val shouldStopDragToReorder: MutableState<Boolean>
) : (Float, Int, Int) -> Unit {

    /**
     * All three values are stored before the header check, so they hold the latest drag even when
     * reordering is stopped.
     */
    override fun invoke(delta: Float, current: Int, destination: Int) {
        dragDelta.floatValue = delta
        currentIndex.intValue = current
        destinationIndex.intValue = destination

        // Depending on the drag direction, locate the item next to the destination index.
        val nextItemIndex = if (delta < 0) destination - 1 else destination + 1
        // At either end of listItems there is no neighbour, which is a section edge as well.
        val nextItemToBeSwitched = listItems.getOrNull(nextItemIndex)

        // Stop the drag-to-reorder logic if the next item is a header or there is none.
        shouldStopDragToReorder.value = nextItemToBeSwitched?.isHeader() ?: true
    }
}
