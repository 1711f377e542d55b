/*
 * Suspending callback invoked with the selection handle currently being dragged.
 */
package com.pspdfkit.compose.state

internal interface TextSelectionDragChange {
    suspend fun onDragChanged(handle: TextSelectionState.DragHandle)
}
