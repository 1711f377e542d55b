package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.utilities.LocalizationUtils
import kotlinx.coroutines.launch

/** Height of a single bookmark list item in pixels. */
internal var itemHeight: Int = 0

@Composable
fun BookmarkListComposable(
    modifier: Modifier,
    state: BookmarkListState,
    onAddBookmark: () -> Unit,
    onBookmarkClick: (Bookmark) -> Unit,
    onRenameBookMark: (Bookmark, String) -> Unit,
    onDeleteConfirmed: (Bookmark) -> Unit,
    onItemMoved: (Bookmark, Int) -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val values = BookmarkListValues(context, LocalDensity.current)
    val bookmarks = state.bookmarks
    // Without a theme nothing is drawn and no local state is created.
    val theme = state.themeConfiguration ?: return

    var isEditing by remember { mutableStateOf(false) }
    var shouldShowRenameDialog by remember { mutableStateOf(false) }
    var clickedBookmark by remember { mutableStateOf<Bookmark?>(null) }
    var isBookmarkAdded by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val isPlaced = remember { mutableStateOf(false) }
    // -1 means no item is currently being dragged.
    val currentIndex = remember { mutableIntStateOf(-1) }
    val destinationIndex = remember { mutableIntStateOf(0) }
    // Seeded only on first composition. Bookmarks added later have no entry, so their lookup
    // yields null until the placement reset below fills the map again.
    val slideStates = remember {
        mutableStateMapOf<Bookmark, SlideState>().apply {
            putAll(bookmarks.associateWith { SlideState.NONE })
        }
    }

    // Setting isPlaced back to false restarts this effect, but the guard makes that second run do
    // nothing.
    LaunchedEffect(isPlaced.value) {
        if (isPlaced.value) {
            launch {
                // Reset the drag state once the dragged item has been placed.
                slideStates.putAll(bookmarks.associateWith { SlideState.NONE })
                currentIndex.intValue = -1
                destinationIndex.intValue = 0
                isPlaced.value = false
            }
        }
    }

    // Shared by every list in the process and rewritten on each recomposition. It is the item
    // height converted from dp to whole pixels, e.g. 40 dp at density 2.625 gives 105 px; any
    // fraction is truncated.
    itemHeight = with(LocalDensity.current) { values.bookmarkItemHeight.toPx().toInt() }

    LaunchedEffect(state.isParentVisible) {
        // Hiding the parent always ends edit mode, so the list reopens in normal mode.
        if (!state.isParentVisible) {
            isEditing = false
        }
    }

    Column(
        modifier = modifier
            .background(Color(theme.backgroundColor)),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {
                // Items are addressed by position, so bookmarks must not change size between this
                // count and the index lookups.
                items(bookmarks.size) {
                    BookmarkListItem(
                        bookmark = bookmarks[it],
                        slideState = slideStates[bookmarks[it]],
                        onDeleteConfirmed = onDeleteConfirmed,
                        onBookmarkClick = onBookmarkClick,
                        onRenameClick = { bookmark ->
                            clickedBookmark = bookmark
                            shouldShowRenameDialog = true
                        },
                        isEditing = isEditing,
                        theme = theme,
                        values = values,
                    )
                }
            }
            AnimatedVisibility(shouldShowRenameDialog, modifier = Modifier.align(Alignment.Center)) {
                val bookmarkName = clickedBookmark?.name ?: ""
                // Only the confirm action renames; it applies to the bookmark that was tapped, and
                // all three actions close the dialog.
                DialogWithTextInput(
                    LocalizationUtils.getString(context, R.string.pspdf__name),
                    bookmarkName,
                    LocalizationUtils.getString(context, R.string.pspdf__ok),
                    LocalizationUtils.getString(context, R.string.pspdf__cancel),
                    { newName ->
                        clickedBookmark?.let { onRenameBookMark(it, newName) }
                        shouldShowRenameDialog = false
                    },
                    {
                        shouldShowRenameDialog = false
                    },
                    {
                        shouldShowRenameDialog = false
                    },
                )
            }
            AnimatedVisibility(
                visible = bookmarks.isEmpty(),
                modifier = Modifier.align(Alignment.Center),
            ) {
                // Showing the empty message also leaves edit mode, so the bottom bar never stays
                // in editing with nothing to edit.
                isEditing = false
                Text(
                    text = stringResource(R.string.pspdf__no_bookmarks),
                    style = TextStyle(color = Color(theme.defaultTextColor)),
                )
            }
        }

        BookmarkListBottomBar(
            styling = getBookmarkListBottomBarStyling(theme, isEditing),
            onAddClick = {
                onAddBookmark()
                coroutineScope.launch {
                    isBookmarkAdded = true
                    // An empty list would give lastIndex -1, which is not a valid scroll target.
                    if (state.bookmarks.isNotEmpty()) {
                        listState.animateScrollToItem(state.bookmarks.lastIndex)
                    }
                }
            },
            onEditClick = {
                isEditing = !isEditing
                if (isEditing) {
                    // Entering edit mode reports every bookmark with its current index, so the
                    // stored order matches what the list shows before any drag.
                    bookmarks.forEachIndexed { position, bookmark ->
                        onItemMoved(bookmark, position)
                    }
                }
            },
            hasBookmarks = bookmarks.isNotEmpty(),
            addButtonEnabled = state.addButtonEnabled,
            bookmarkEditingEnabled = state.bookmarkEditingEnabled,
            values = values,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Preview
@Composable
fun BookmarkListComposablePreview() {
    val state = BookmarkListState(
        OutlineViewThemeConfiguration(LocalContext.current),
        listOf(Bookmark("A bookmark", "A name", 1)),
        1,
        null,
        false,
        false,
        false,
        false,
        LinkedHashSet(),
        false,
        null,
    )
    BookmarkListComposable(
        Modifier
            .fillMaxSize(),
        state = state,
        onAddBookmark = { },
        onBookmarkClick = { },
        onRenameBookMark = { _, _ -> },
        onDeleteConfirmed = {},
        onItemMoved = { _, _ -> },
    )
}
