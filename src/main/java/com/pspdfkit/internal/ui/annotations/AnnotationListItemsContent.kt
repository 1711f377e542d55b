/*
 * Composes one row of the lazy annotation list. It looks the item up by index, decides whether the
 * row can be dragged, and builds either a page header or a swipe-to-delete annotation row, with a
 * divider below. Drag-to-reorder state (slide states, drag delta, current and destination indices,
 * placement flag) is passed in as snapshot state, so rows and drag handlers read and write the
 * same values.
 */
package com.pspdfkit.internal.ui.annotations

import android.content.Context
import android.content.res.Configuration
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FixedThreshold
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.annotations.getAnnotationListItemStyling
import com.pspdfkit.internal.annotations.getAnnotationsListItemsForPageIndex
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.ui.composables.dragToReorder
import com.pspdfkit.internal.ui.composables.indicateAsDragged
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Holds what every row needs; invoke runs once per lazy item index and reads the editing, drag and
 * list state again on each composition.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class AnnotationListItemsContent(
    val listItems: List<ListItem>,
    val slideStates: SnapshotStateMap<ListItem, SlideState>,
    val state: AnnotationsListState,
    val isEditing: MutableState<Boolean>,
    val shouldStopDragToReorder: MutableState<Boolean>,
    val itemsBetweenHeaders: SnapshotStateList<ListItem>,
    val dragDelta: MutableFloatState,
    val currentIndex: MutableIntState,
    val destinationIndex: MutableIntState,
    val isPlaced: MutableState<Boolean>,
    val context: Context,
    val onDeleteConfirmed: (ListItem) -> Unit,
    val values: AnnotationListValues,
    val configuration: Configuration,
    val theme: OutlineViewThemeConfiguration,
    val onItemClick: (ListItem) -> Unit,
) {

    @Composable
    fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The list may have changed, so it may not contain the requested index anymore.
        val item = listItems.getOrNull(index) ?: return
        // Items with no recorded slide state count as not sliding, which gives a zero offset
        // below.
        val slideState = slideStates[item] ?: SlideState.NONE
        // Dragging needs edit mode, a loaded configuration and the item's own check, which is
        // given the number of annotation items that share its page.
        val canDrag = isEditing.value &&
            state.currentConfiguration != null &&
            item.canBeDragged(
                state.currentConfiguration,
                listItems.getAnnotationsListItemsForPageIndex(item.pageIndex).size,
            )
        // Animates towards a shift of one full item height up or down, or back to 0, so a row
        // moves smoothly when its slide state changes.
        val translationY = animateIntAsState(
            targetValue = when (slideState) {
                SlideState.UP -> -itemHeight
                SlideState.DOWN -> itemHeight
                else -> 0
            },
            label = "drag_to_reorder_vertical_translation",
        )
        // Keying by item rather than by position keeps the remembered handlers and the dismiss
        // state with the same item when rows move to other indices.
        key(item) {
            // The drag modifier is built only when dragging is allowed and has not been stopped;
            // otherwise the row gets no drag handling and no slide offset.
            val dragToReorderModifier = Modifier.run {
                if (canDrag && !shouldStopDragToReorder.value) {
                    // The slide-state setter and the placed handler are remembered once per key
                    // and keep their first references. The between-headers updater and the
                    // drag-changed handler are rebuilt on each composition and capture the current
                    // list.
                    dragToReorder(
                        item,
                        listItems,
                        itemHeight,
                        remember { SlideStateSetter(slideStates) },
                        ItemsBetweenHeadersUpdater(itemsBetweenHeaders, listItems),
                        DragChangedHandler(
                            listItems,
                            dragDelta,
                            currentIndex,
                            destinationIndex,
                            shouldStopDragToReorder,
                        ),
                        remember { PlacedDragHandler(isPlaced, currentIndex, destinationIndex) },
                    )
                        // Applies the animated slide offset.
                        .offset(VerticalTranslationOffset(translationY))
                } else {
                    this
                }
            }
            // Highlighting compares positions, so the row whose index matches the current drag
            // index is drawn as dragged.
            Column(
                modifier = Modifier
                    .then(dragToReorderModifier)
                    .indicateAsDragged(currentIndex.intValue == index),
            ) {
                // Every state change is accepted; only a dismissal towards the start is treated as
                // a delete request.
                val dismissState = rememberDismissState(
                    confirmStateChange = { dismissValue ->
                        if (dismissValue == DismissValue.DismissedToStart) {
                            onDeleteConfirmed(item)
                        }
                        true
                    },
                )
                when (item) {
                    is ListItem.PageHeaderListItem -> {
                        // Page headers are rendered directly, while annotation items are rendered inside
                        // the swipe container.
                        val title = item.getTitle(context)
                        AnnotationListHeader(title, values)
                    }
                    else -> {
                        // Swiping works only end-to-start and only for draggable rows, so outside
                        // edit mode a row cannot be swiped away; the thresholds come from the
                        // device configuration.
                        SwipeToDismiss(
                            state = dismissState,
                            directions = if (canDrag) setOf(DismissDirection.EndToStart) else emptySet(),
                            dismissThresholds = DismissThresholdFactory(configuration),
                            background = { SwipeDeleteBackgroundContent(canDrag, dismissState, theme, values) },
                            dismissContent = {
                                with(AnnotationListItemsContentHelpers) {
                                    row(
                                        item = item,
                                        canDrag = canDrag,
                                        values = values,
                                        theme = theme,
                                        onItemClick = onItemClick,
                                    )
                                }
                            },
                        )
                    }
                }
                // A divider follows every row, headers included.
                Divider()
            }
        }
    }
}

/**
 * Holds the row as a RowScope extension so it can be called from the swipe container's content
 * lambda, which runs in a RowScope.
 */
private object AnnotationListItemsContentHelpers {

    @Composable
    fun RowScope.row(
        item: ListItem,
        canDrag: Boolean,
        values: AnnotationListValues,
        theme: OutlineViewThemeConfiguration,
        onItemClick: (ListItem) -> Unit,
    ) {
        // The row fills the available width, and its click action is built from the callback and
        // this item.
        AnnotationListItem(
            item,
            canDrag,
            theme.getAnnotationListItemStyling(),
            values,
            Modifier
                .fillMaxWidth()
                .clickable(onClick = ItemClickAction(onItemClick, item)),
        )
    }
}
