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
 * Renders one row of the bookmark list as a lazy-item lambda. It combines drag-to-reorder,
 * swipe-to-delete and the row content, all driven by the shared mutable states passed in.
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
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ): Unit {
        // An index past the end of the list renders nothing, not an error.
        val bookmark = bookmarks.getOrNull(index) ?: return

        // Shifts this row by one itemHeight when another row is dragged across it, so it makes
        // room. A bookmark without a slide state stays at 0.
        val translation = animateIntAsState(
            targetValue = when (slideStates[bookmark] ?: SlideState.NONE) {
                SlideState.UP -> -itemHeight
                SlideState.DOWN -> itemHeight
                else -> 0
            }, label = "drag_to_reorder_vertical_translation"
        )

        // The row whose index matches currentIndex gets the dragged styling; drag start and drag
        // stop both set it.
        val isCurrent = currentIndex.intValue == index

        // Keying by bookmark ties the remembered callbacks and dismiss state to the bookmark
        // rather than to its position, so they follow the row when the order changes.
        key(bookmark) {
            // Dragging is only attached while editing. Outside editing the row has neither drag
            // handling nor the translation offset.
            val dragModifier = if (isEditing.value) {
                Modifier
                    .dragToReorder(
                        bookmark,
                        bookmarks,
                        itemHeight,
                        remember { { item: Bookmark, slideState: SlideState -> slideStates[item] = slideState } },
                        remember { { startIndex: Int -> currentIndex.intValue = startIndex } },
                        onStopDrag = remember {
                            { fromIndex: Int, toIndex: Int ->
                                isPlaced.value = true
                                // Only records the indices and the placed flag; no list is
                                // reordered here.
                                currentIndex.intValue = fromIndex
                                destinationIndex.intValue = toIndex
                            }
                        },
                    )
                    .offset { IntOffset(0, translation.value) }
            } else Modifier
            Column(
                modifier = Modifier
                    .then(dragModifier)
                    .indicateAsDragged(isCurrent),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Every target value is accepted, so a swipe always settles; only DismissedToStart
                // calls the delete callback.
                val dismissState =
                    rememberDismissState(confirmStateChange = {
                        // A swipe from end to start confirms the deletion of the bookmark.
                        if (it == DismissValue.DismissedToStart) {
                            onDeleteConfirmed(bookmark)
                        }
                        true
                    })

                // In landscape a quarter of the row width is enough to dismiss; in portrait half
                // is needed. For example, an 800 px row needs 200 px of swipe in landscape and 400
                // px in portrait.
                SwipeToDismiss(
                    state = dismissState,
                    directions = if (isEditing.value) {
                        // Swiping is limited to end-to-start and only allowed while editing.
                        setOf(DismissDirection.EndToStart)
                    } else {
                        // An empty set turns swiping off, so no deletion can start outside
                        // editing.
                        emptySet()
                    },
                    dismissThresholds = {
                        FractionalThreshold(
                            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 0.25f else 0.5f
                        )
                    },
                    background = {
                        if (isEditing.value && dismissState.dismissDirection == DismissDirection.EndToStart) {
                            // The delete background only appears during an end-to-start swipe in
                            // edit mode. The icon sits at the end, where the row uncovers it
                            // first.
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(bookmarkListValues.deleteActionColor),
                                contentAlignment = Alignment.CenterEnd,
                            ) {
                                Icon(
                                    painter = painterResource(bookmarkListValues.deleteDrawable),
                                    contentDescription = null,
                                    tint = Color(theme.defaultTextColor),
                                )
                            }
                        }
                    }
                ) {
                    BookmarkList(
                        configuration = theme,
                        shouldShowBookmarkListText = state.shouldShowBookmarkListText,
                        bookmark = bookmark,
                        bookmarks = bookmarks,
                        bookmarkListValues = bookmarkListValues,
                        isEditing = isEditing,
                        isBookmarkAdded = isBookmarkAdded,
                        onBookmarkClick = onBookmarkClick,
                        clickedBookmark = clickedBookmark,
                        showRenameDialog = { shouldShowRenameDialog.value = true },
                    )
                }
                // The divider is outside the swipe, so it stays in place while the row content
                // slides away.
                Divider()
            }
        }
    }
}
