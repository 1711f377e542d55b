package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Callback function that marks the dragged item as placed and stores its current and destination indices.
 */
internal class PlacedDragHandler(
    val isPlaced: MutableState<Boolean>,
    val currentIndex: MutableIntState,
    val destinationIndex: MutableIntState
) : (Int, Int) -> Unit {

    override fun invoke(current: Int, destination: Int) {
        // The drop is only recorded here. AnnotationsListComposable reads these indices and then
        // resets them.
        isPlaced.value = true
        currentIndex.intValue = current
        destinationIndex.intValue = destination
    }
}
