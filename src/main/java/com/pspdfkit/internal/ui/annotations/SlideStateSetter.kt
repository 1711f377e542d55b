package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Callback function to be invoked to set the slide state of an item.
 */
internal class SlideStateSetter(val slideStates: SnapshotStateMap<ListItem, SlideState>) :
    (ListItem, SlideState) -> Unit {

    override fun invoke(listItem: ListItem, slideState: SlideState) {
        // Writing to the snapshot map makes Compose readers of this item's slide state recompose.
        slideStates[listItem] = slideState
    }
}
