package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.ui.composables.SlideState
import java.util.Collections

/**
 * Swaps the moved bookmark with the one at the position where it was dropped and resets the move state.
 * @param currentIndex The index of the item being moved.
 * @param destinationIndex The index of the item where the item was dropped.
 * @param bookmarks The list of bookmarks.
 * @param slideStates The slide states of the bookmarks.
 * @param isPlaced The state of the bookmark being moved.
 *
 */
internal suspend fun swapBookmarks(
    currentIndex: MutableIntState,
    destinationIndex: MutableIntState,
    bookmarks: List<Bookmark>,
    slideStates: SnapshotStateMap<Bookmark, SlideState>,
    isPlaced: MutableState<Boolean>,
) {
    // A drop onto its own position skips the swap and the slide reset.
    if (currentIndex.intValue != destinationIndex.intValue) {
        Collections.swap(bookmarks, currentIndex.intValue, destinationIndex.intValue)
        // Clears the slide state of every bookmark, not only the two swapped ones.
        slideStates.putAll(
            bookmarks.associateWith { SlideState.NONE }
        )
    }
    // -1 means no item is moving; it is reset even when no swap happened.
    currentIndex.intValue = -1
    isPlaced.value = false
}
