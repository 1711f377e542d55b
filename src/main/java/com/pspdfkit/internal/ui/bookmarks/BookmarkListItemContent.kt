/*
 * Composes one row of the bookmark list in a lazy list, chosen by index. Each row is wrapped in
 * swipe-to-dismiss handling. In edit mode it also gets drag-to-reorder handling, which writes
 * slide states, the dragged index and the drop destination into snapshot state shared with the
 * list composable. That shared state drives the animated vertical shift of neighbouring rows and
 * the highlight on the dragged row. Clicks, renames and deletions go back out through the
 * callbacks and mutable states passed to the constructor.
 */
package com.pspdfkit.internal.ui.bookmarks

import android.content.res.Configuration
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.Icon
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.ui.composables.dragToReorder
import com.pspdfkit.internal.ui.composables.indicateAsDragged

/**
 * Holds only state holders and callbacks owned by the caller and keeps no mutable state of its
 * own, so one instance can compose every index of the list.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class BookmarkListItemContent(
    private val bookmarks: List<Bookmark>,
    private val slideStates: SnapshotStateMap<Bookmark, SlideState>,
    private val currentIndex: MutableIntState,
    private val isEditing: MutableState<Boolean>,
    private val isPlaced: MutableState<Boolean>,
    private val destinationIndex: MutableIntState,
    private val onDeleteConfirmed: (Bookmark) -> Unit,
    private val configuration: Configuration,
    private val theme: OutlineViewThemeConfiguration,
    private val bookmarkListValues: BookmarkListValues,
    private val state: BookmarkListState,
    private val isBookmarkAdded: MutableState<Boolean>,
    private val onBookmarkClick: (Bookmark) -> Unit,
    private val clickedBookmark: MutableState<Bookmark?>,
    private val shouldShowRenameDialog: MutableState<Boolean>,
) {

    /**
     * Reads isEditing, currentIndex and slideStates while composing, so a change to any of them
     * recomposes the row with the new styling.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // An index outside the list composes nothing instead of throwing; for example, index 5 in
        // a list of 3 bookmarks just returns.
        val bookmark = bookmarks.getOrNull(index) ?: return

        // A bookmark with no slide state counts as NONE.
        val translation = animateIntAsState(
            targetValue = when (slideStates[bookmark] ?: SlideState.NONE) {
                // With an item height h, UP animates the row to -h and DOWN to +h, which shifts a
                // neighbour exactly one row out of the dragged item's way; any other state
                // animates it back to 0.
                SlideState.UP -> -itemHeight
                SlideState.DOWN -> itemHeight
                else -> 0
            }, label = "drag_to_reorder_vertical_translation"
        )

        // indicateAsDragged marks only the row whose index matches currentIndex, which is the row
        // being dragged.
        val isCurrent = currentIndex.intValue == index

        // Keying on the bookmark ties the remembered setters and dismiss state below to that
        // bookmark, so a different bookmark at this index starts with fresh state.
        key(bookmark) {
            // Outside edit mode the row gets no drag handling and no offset, so the animated
            // translation has no visible effect.
            val dragModifier = if (isEditing.value) {
                Modifier
                    .dragToReorder(
                        bookmark,
                        bookmarks,
                        itemHeight,
                        remember { bookmarkSlideStateSetter(slideStates) },
                        remember { bookmarkCurrentIndexSetter(currentIndex) },
                        // Only records the indices and the placed flag; the list composable swaps
                        // the bookmarks.
                        onStopDrag = remember { bookmarkMoveEndedHandler(isPlaced, currentIndex, destinationIndex) },
                    )
                    .offset(bookmarkVerticalOffset(translation))
            } else Modifier
            // The drag modifier comes first, so its offset moves the whole column, divider
            // included.
            Column(
                modifier = Modifier
                    .then(dragModifier)
                    .indicateAsDragged(isCurrent),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Every target value is accepted, so a swipe always settles; only DismissedToStart
                // calls the delete callback.
                // A swipe from end to start confirms the deletion of the bookmark.
                val dismissState = rememberDismissState(confirmStateChange = bookmarkDismissHandler(onDeleteConfirmed, bookmark))

                // Half the screen width is needed to dismiss.
                SwipeToDismiss(
                    state = dismissState,
                    directions = if (isEditing.value) {
                        // In edit mode, only swipes from end to start are enabled.
                        setOf(DismissDirection.EndToStart)
                    } else {
                        // An empty set of directions turns swiping off, so rows cannot be
                        // dismissed outside edit mode.
                        emptySet()
                    },
                    dismissThresholds = bookmarkSwipeThreshold(configuration),
                    // The delete background only appears while swiping in edit mode.
                    background = swipeDeleteBackgroundContent(dismissState, theme, bookmarkListValues, isEditing),
                    dismissContent = bookmarkSwipeContent(
                        theme,
                        state,
                        bookmark,
                        bookmarks,
                        bookmarkListValues,
                        isEditing,
                        isBookmarkAdded,
                        onBookmarkClick,
                        clickedBookmark,
                        shouldShowRenameDialog,
                    ),
                )
                // The divider sits inside the offset column, so it moves together with its row
                // during a drag.
                Divider()
            }
        }
    }
}
