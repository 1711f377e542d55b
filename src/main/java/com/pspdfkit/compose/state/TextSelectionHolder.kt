/*
 * Holds one text selection and replaces it whole on every change. Each method builds a new
 * TextSelectionStateImpl and assigns it to the snapshot-backed state, so composables that read
 * state recompose. Word selection goes through the text provider, explicit ranges fetch their
 * rects from it, and drag changes keep the selection while swapping the handle.
 */
package com.pspdfkit.compose.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.pspdfkit.compose.provider.DocumentTextProvider

/**
 * Owns the text selection of a document: selects through [textProvider] and publishes each
 * result as a new [state] snapshot.
 */
internal class TextSelectionHolder(
    private val textProvider: DocumentTextProvider,
) : TextSelector, TextSelectionDragChange {

    /**
     * Starts with no selection and this holder as its selector; only this class can assign it.
     */
    var state: TextSelectionState by mutableStateOf(TextSelectionStateImpl(selector = this))
        private set

    override suspend fun selectWordAtPoint(pageIndex: Int, x: Float, y: Float, tolerance: Float): Boolean {
        // A miss or an empty range leaves the current selection untouched and returns false.
        val word = textProvider.getWordAtPoint(pageIndex, x, y, tolerance)?.takeUnless { it.isEmpty } ?: return false
        // A new word selection resets the dragged handle to NONE.
        state = TextSelectionStateImpl(word, TextSelectionState.DragHandle.NONE, this)
        return true
    }

    override suspend fun clearTextSelection() {
        state = TextSelectionStateImpl(selector = this)
    }

    override suspend fun setSelection(pageIndex: Int, start: Int, end: Int) {
        // end is exclusive: start 4 and end 9 give length 5.
        val length = end - start
        val rects = textProvider.getPageTextRects(pageIndex, start, length)
        // Keeps the handle being dragged, so a selection set during a drag stays in that drag.
        state = TextSelectionStateImpl(
            DocumentTextProvider.TextRange(pageIndex, start, length, rects),
            state.draggedHandle,
            this,
        )
    }

    override suspend fun onDragChanged(handle: TextSelectionState.DragHandle) {
        // Only the handle changes; the selection is carried over.
        state = TextSelectionStateImpl(state.selection, handle, this)
    }
}
