/*
 * Renders a themed, scrollable annotation list with page header rows, drag-to-reorder support, an
 * editing bottom bar and a clear-all confirmation dialog. Drag state (dragged index, destination
 * index, drag delta, tracked items and per-item slide states) lives in remembered state holders.
 * The holders themselves, not their current values, are handed to every row's content. Two
 * LaunchedEffects watch the isPlaced and shouldStopDragToReorder flags, report the move through
 * onItemPositionSet, then reset that state for the next drag. Row height in pixels is published
 * through a top-level variable, and a preview builds a sample list.
 */
package com.pspdfkit.internal.ui.annotations

import android.graphics.PointF
import android.graphics.RectF
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import com.pspdfkit.R
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.annotations.getAnnotationListBottomBarStyling
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem
import kotlinx.coroutines.launch

/**
 * Movement codes passed as the third argument of onItemPositionSet, chosen from the sign of
 * dragDelta; 0 is used only when dragDelta is exactly 0f.
 */
private const val MOVEMENT_TOP_OR_BOTTOM = 0

private const val MOVEMENT_UP = -1

private const val MOVEMENT_DOWN = 1

/**
 * Module-wide value rewritten on every recomposition of AnnotationsListComposable; it stays 0
 * until the first composition. For example, a 48dp row at density 2.0 gives 96.
 */
internal var itemHeight = 0

@Composable
internal fun AnnotationsListComposable(
    state: AnnotationsListState,
    onItemClick: (ListItem) -> Unit,
    onDeleteConfirmed: (ListItem) -> Unit,
    onItemPositionSet: (ListItem, ListItem?, Int) -> Unit,
    onClearAll: () -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // With no theme configuration the composable returns early and renders nothing, so none of the
    // state below is created.
    val theme = state.themeConfiguration ?: return
    val listItems = state.annotations
    val listState = rememberLazyListState()
    // Not remembered, so it is rebuilt from the current context and density on each recomposition.
    val values = AnnotationListValues(context, LocalDensity.current)

    // Each flag is kept both as a holder and as a delegated var, so the holder can be passed down
    // while this function reads and writes the plain value.
    val isEditingState = remember { mutableStateOf(false) }
    var isEditing by isEditingState
    val shouldShowDeleteDialogState = remember { mutableStateOf(false) }
    // -1 means no item is being dragged; both drag effects set it back to -1 when they finish.
    val currentIndexState = remember { mutableIntStateOf(-1) }
    var currentIndex by currentIndexState
    // Index the dragged item should move to once the dragging stops.
    val destinationIndexState = remember { mutableIntStateOf(0) }
    var destinationIndex by destinationIndexState
    // Items between page headers, tracked while dragging.
    val itemsBetweenHeaders = remember { mutableStateListOf<ListItem>() }
    val dragDeltaState = remember { mutableFloatStateOf(0f) }
    var dragDelta by dragDeltaState
    val shouldStopDragToReorderState = remember { mutableStateOf(false) }
    var shouldStopDragToReorder by shouldStopDragToReorderState
    val isPlacedState = remember { mutableStateOf(false) }
    var isPlaced by isPlacedState
    // Seeded only at first composition, because remember has no key; every item starts with
    // SlideState.NONE.
    val slideStates = remember {
        mutableStateMapOf<ListItem, SlideState>().apply {
            putAll(listItems.associateWith { SlideState.NONE })
        }
    }

    // Once the dragged item is placed, report its new position and reset the drag state.
    LaunchedEffect(isPlaced) {
        // The effect restarts on every change of isPlaced, including the reset to false below, so
        // the guard keeps that restart from doing anything.
        if (isPlaced) {
            launch {
                val draggedItem = listItems.getOrNull(currentIndex)
                // Skips the callback when currentIndex is out of range (such as -1) or the item
                // was dropped where it started. For example, with currentIndex 3 and
                // destinationIndex 3, only the reset runs.
                if (draggedItem != null && destinationIndex != currentIndex) {
                    val movement = when {
                        // For example, a dragDelta of -120f gives MOVEMENT_UP (-1), and 80f gives
                        // MOVEMENT_DOWN (1).
                        dragDelta < 0f -> MOVEMENT_UP
                        dragDelta > 0f -> MOVEMENT_DOWN
                        else -> MOVEMENT_TOP_OR_BOTTOM
                    }
                    // The target is null when destinationIndex lies outside the list.
                    onItemPositionSet(draggedItem, listItems.getOrNull(destinationIndex), movement)
                }
                // Keys are copied with toList before writing, so the map is not changed while its
                // own key set is being iterated.
                slideStates.keys.toList().forEach { slideStates[it] = SlideState.NONE }
                dragDelta = 0f
                currentIndex = -1
                destinationIndex = 0
                // Clearing the flag lets the next drop trigger this effect again.
                isPlaced = false
            }
        }
    }

    // Reset variables and mark a new position for current item.
    LaunchedEffect(shouldStopDragToReorder) {
        // As with isPlaced, the reset to false restarts this effect, and the guard makes that
        // restart a no-op.
        if (shouldStopDragToReorder) {
            launch {
                val draggedItem = listItems.getOrNull(currentIndex)
                if (draggedItem != null) {
                    val movement = when {
                        dragDelta < 0f -> MOVEMENT_UP
                        dragDelta > 0f -> MOVEMENT_DOWN
                        else -> MOVEMENT_TOP_OR_BOTTOM
                    }
                    // The target is the first tracked item between headers when dragging up, else
                    // the last, or null when none were tracked.
                    val target = if (dragDelta < 0f) itemsBetweenHeaders.firstOrNull() else itemsBetweenHeaders.lastOrNull()
                    // For example, when dragging down with tracked items [a, b], the target is b;
                    // when dragging up, it is a.
                    onItemPositionSet(draggedItem, target, movement)
                }
                // Unlike the placement effect, this one leaves destinationIndex unchanged and
                // instead empties the tracked items for the next drag.
                itemsBetweenHeaders.clear()
                slideStates.keys.toList().forEach { slideStates[it] = SlideState.NONE }
                dragDelta = 0f
                currentIndex = -1
                shouldStopDragToReorder = false
            }
        }
    }

    // Converts the dp row height to pixels with the current density and truncates it to an Int.
    itemHeight = LocalDensity.current.run { values.listItemHeight.toPx().toInt() }

    // Leave editing mode when the parent view is hidden.
    LaunchedEffect(state.isParentVisible) {
        // This also runs at first composition, so a list created while its parent is hidden starts
        // outside editing mode.
        if (!state.isParentVisible) {
            isEditing = false
        }
    }

    Column(
        modifier = modifier.background(Color(theme.backgroundColor)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {
                // Each row gets the shared state holders and runs its content in this
                // LazyItemScope with its own index.
                items(listItems.size) { itemIndex ->
                    AnnotationListItemsContent(
                        listItems = listItems,
                        slideStates = slideStates,
                        state = state,
                        isEditing = isEditingState,
                        shouldStopDragToReorder = shouldStopDragToReorderState,
                        itemsBetweenHeaders = itemsBetweenHeaders,
                        dragDelta = dragDeltaState,
                        currentIndex = currentIndexState,
                        destinationIndex = destinationIndexState,
                        isPlaced = isPlacedState,
                        context = context,
                        onDeleteConfirmed = onDeleteConfirmed,
                        values = values,
                        configuration = configuration,
                        theme = theme,
                        onItemClick = onItemClick,
                    ).invoke(this, itemIndex)
                }

                // The footer is always appended after the rows, even when the list is empty.
                item {
                    AnnotationListFooterItem(
                        listItems = listItems,
                        state = state,
                        theme = theme,
                        values = values,
                    ).invoke(this)
                }
            }

            // Empty list message
            androidx.compose.animation.AnimatedVisibility(
                visible = listItems.isEmpty(),
                modifier = Modifier.align(Alignment.Center),
            ) {
                // While the empty-list message is shown, editing mode is switched off, so the bar
                // cannot stay in editing mode with nothing to edit.
                isEditing = false
                Text(
                    text = stringResource(R.string.pspdf__no_annotations),
                    style = TextStyle(color = Color(theme.defaultTextColor)),
                )
            }
        }

        // The bar appears only when editing is both enabled and allowed. Its styling follows the
        // current editing flag, and it receives whether the list has items.
        AnimatedVisibility(visible = state.isEditingEnabled && state.isEditingAllowed) {
            AnnotationListBottomBar(
                theme.getAnnotationListBottomBarStyling(isEditing),
                listItems.isNotEmpty(),
                EditToggleAction(isEditingState),
                ShowDeleteDialogAction(shouldShowDeleteDialogState),
                values,
                Modifier.fillMaxWidth(),
            )
        }

        // The dialog is visible while the shared flag is true; the dismiss action and both buttons
        // receive that same holder.
        AnimatedVisibility(visible = shouldShowDeleteDialogState.value) {
            AlertDialog(
                onDismissRequest = HideDeleteDialogAction(shouldShowDeleteDialogState),
                confirmButton = {
                    ClearAllDialogButton(onClearAll, shouldShowDeleteDialogState, context)
                },
                dismissButton = {
                    CancelDialogButton(shouldShowDeleteDialogState, context)
                },
                text = {
                    ConfirmMessageText(context, theme)
                },
            )
        }
    }
}

@Preview
@Composable
internal fun AnnotationsListComposablePreview() {
    // Sample line annotation on page 2, used only to give the preview content.
    val annotation1 = LineAnnotation(2, PointF(100f, 100f), PointF(500f, 500f))
    val annotation2 = StampAnnotation(2, RectF(100f, 400f, 500f, 100f), "Stamp with custom AP stream")
    // A page header for page 2 followed by that page's two annotations, matching the
    // header-then-items layout the list renders.
    val list = listOf(
        ListItem.PageHeaderListItem(2),
        ListItem.AnnotationListItem(annotation1, true),
        ListItem.AnnotationListItem(annotation2, true),
    )
    val themeConfiguration = OutlineViewThemeConfiguration(LocalContext.current)
    val state = AnnotationsListState(
        themeConfiguration = themeConfiguration,
        annotations = list,
    )
    // No-op callbacks, so interacting with the preview changes nothing outside the composable.
    AnnotationsListComposable(
        state = state,
        onItemClick = {},
        onDeleteConfirmed = {},
        onItemPositionSet = { _, _, _ -> },
        onClearAll = {},
        modifier = Modifier.fillMaxSize(),
    )
}
