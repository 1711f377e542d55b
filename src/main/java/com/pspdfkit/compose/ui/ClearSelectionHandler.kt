/*
 * Serves as an offset callback that ignores the offset and clears the text selection inside a
 * coroutine launched on the given scope.
 */
package com.pspdfkit.compose.ui

import androidx.compose.ui.geometry.Offset
import com.pspdfkit.compose.state.TextSelectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Clears any active text selection.
 */
internal class ClearSelectionHandler(
    private val scope: CoroutineScope,
    private val textSelectionState: TextSelectionState,
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        scope.launch { textSelectionState.clearTextSelection() }
    }
}
