/*
 * Builds the callback that a bookmark list calls when a drag ends; it writes into the three state
 * holders it is given, so composables that read them react to the finished move.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Function that allows to handle the end of the move of the bookmark.
 */
internal fun bookmarkMoveEndedHandler(
    isPlaced: MutableState<Boolean>,
    currentIndex: MutableIntState,
    destinationIndex: MutableIntState
): (index: Int, destinationIndex: Int) -> Unit {
    // Records both ends of the move; swapBookmarks swaps these two indices and sets isPlaced back
    // to false.
    return { index, destination ->
        isPlaced.value = true
        currentIndex.intValue = index
        destinationIndex.intValue = destination
    }
}
