/*
 * Builds a setter that records a bookmark's slide state in a shared snapshot map.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.ui.composables.SlideState

/**
 * Function that allows to set bookmark's slide state.
 */
internal fun bookmarkSlideStateSetter(
    slideStates: SnapshotStateMap<Bookmark, SlideState>
): (Bookmark, SlideState) -> Unit {
    // A bookmark already in the map has its earlier state replaced.
    return { bookmark, state ->
        slideStates[bookmark] = state
    }
}
