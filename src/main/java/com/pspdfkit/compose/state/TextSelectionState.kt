/*
 * Read-only view of the current text selection and which handle is dragged, plus the selection
 * operations inherited from TextSelector.
 */
package com.pspdfkit.compose.state

import com.pspdfkit.compose.provider.DocumentTextProvider

internal interface TextSelectionState : TextSelector {
    /**
     * A null selection counts as empty.
     */
    val isEmpty get() = selection?.isEmpty ?: true
    val isDragging get() = draggedHandle != DragHandle.NONE
    val isDraggingLeft get() = draggedHandle == DragHandle.LEFT
    val isDraggingRight get() = draggedHandle == DragHandle.RIGHT

    val selection: DocumentTextProvider.TextRange?
    val draggedHandle: DragHandle

    enum class DragHandle {
        LEFT,
        RIGHT,
        NONE;

        /**
         * Swaps left and right; NONE stays NONE.
         */
        fun flip() = when (this) {
            LEFT -> RIGHT
            RIGHT -> LEFT
            NONE -> NONE
        }
    }
}
