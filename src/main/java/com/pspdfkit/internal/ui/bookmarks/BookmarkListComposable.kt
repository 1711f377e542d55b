/*
 * Draws a bookmark panel in Compose: a lazy list of bookmark rows with a rename dialog and an
 * empty-list message layered over it in a Box, and a bottom bar under them for adding bookmarks
 * and toggling edit mode. The list's UI state is remembered here and handed to
 * BookmarkListItemContent as mutable holders, so rows and this function read and write the same
 * values. That state covers the edit flag, dialog visibility, the clicked bookmark, the drag
 * indices and the per-bookmark slide states. When a row sets isPlaced, an effect calls
 * swapBookmarks with the drag indices. The top-level itemHeight is rewritten on every composition.
 */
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

/**
 * Every callback is passed on unchanged to the bottom bar or the rows, except onRenameBookmark,
 * which goes to the rename dialog, and onItemMoved, which is called only here when edit mode is
 * switched off.
 */
@Composable
internal fun BookmarkListComposable(
    modifier: Modifier,
    state: BookmarkListState,
    onAddBookmark: () -> Unit,
    onBookmarkClick: (Bookmark) -> Unit,
    onRenameBookmark: (Bookmark, String) -> Unit,
    onDeleteConfirmed: (Bookmark) -> Unit,
    onItemMoved: (Bookmark, Int) -> Unit,
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val values = BookmarkListValues(context, LocalDensity.current)
    val bookmarks = state.bookmarks
    // With no theme configuration the function returns before any state is remembered, so nothing
    // is drawn.
    val theme = state.themeConfiguration ?: return

    // The holder is kept as well as the delegate on the next line, because rows receive the holder
    // and can change the same edit flag.
    val isEditingState = remember { mutableStateOf(false) }
    var isEditing by isEditingState
    val shouldShowRenameDialogState = remember { mutableStateOf(false) }
    val clickedBookmarkState = remember { mutableStateOf<Bookmark?>(null) }
    val isBookmarkAddedState = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val isPlaced = remember { mutableStateOf(false) }
    // -1 lies outside every valid list index.
    val currentIndex = remember { mutableIntStateOf(-1) }
    val destinationIndex = remember { mutableIntStateOf(0) }
    // The map is filled only once, from the bookmarks present at first composition, each set to
    // SlideState.NONE, since remember here has no key.
    val slideStates = remember {
        mutableStateMapOf<Bookmark, SlideState>().apply {
            putAll(bookmarks.associateWith { SlideState.NONE })
        }
    }

    // The effect restarts whenever isPlaced changes, but only a change to true launches the swap,
    // which also receives the isPlaced holder.
    LaunchedEffect(isPlaced.value) {
        if (isPlaced.value) {
            launch {
                // Move the dragged bookmark and reset the drag state once it has been placed.
                swapBookmarks(currentIndex, destinationIndex, bookmarks, slideStates, isPlaced)
            }
        }
    }

    // This is written as a side effect of composition, in pixels. For example, a 56dp row at
    // density 2.0 gives 112f from toPx, so itemHeight becomes 112.
    itemHeight = with(LocalDensity.current) { values.bookmarkItemHeight.toPx().toInt() }

    // When the parent is hidden, edit mode ends without calling onItemMoved, unlike turning it off
    // from the bottom bar.
    LaunchedEffect(state.isParentVisible) {
        if (!state.isParentVisible) {
            isEditing = false
        }
    }

    // Scroll to a bookmark just added.
    LaunchedEffect(state.addedBookmark) {
        // This runs on first composition and again each time addedBookmark changes, and it shares
        // isBookmarkAddedState with the rows.
        scrollToAddedBookmark(state, bookmarks, listState, isBookmarkAddedState)
    }

    Column(
        modifier = modifier
            .background(Color(theme.backgroundColor)),
    ) {
        // weight(1f) gives the Box all the height the bottom bar leaves free, which keeps the bar
        // at the bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {
                // Rows are addressed by index with no key. BookmarkListItemContent returns a
                // lambda over the item scope and index, which is invoked at once.
                items(bookmarks.size) {
                    BookmarkListItemContent(
                        bookmarks,
                        slideStates,
                        currentIndex,
                        isEditingState,
                        isPlaced,
                        destinationIndex,
                        onDeleteConfirmed,
                        configuration,
                        theme,
                        values,
                        state,
                        isBookmarkAddedState,
                        onBookmarkClick,
                        clickedBookmarkState,
                        shouldShowRenameDialogState,
                    ).invoke(this, it)
                }
            }
            // The dialog is centred over the list while the flag is true, and each of the three
            // callback objects gets the flag holder so that confirm, cancel and dismiss can change
            // it.
            androidx.compose.animation.AnimatedVisibility(shouldShowRenameDialogState.value, modifier = Modifier.align(Alignment.Center)) {
                // The input starts empty when no bookmark has been clicked.
                val bookmarkName = clickedBookmarkState.value?.name ?: ""
                DialogWithTextInput(
                    LocalizationUtils.getString(context, R.string.pspdf__name),
                    bookmarkName,
                    LocalizationUtils.getString(context, R.string.pspdf__ok),
                    LocalizationUtils.getString(context, R.string.pspdf__cancel),
                    BookmarkRenameConfirm(shouldShowRenameDialogState, clickedBookmarkState, onRenameBookmark),
                    HideRenameDialog(shouldShowRenameDialogState),
                    HideRenameDialogFromDismiss(shouldShowRenameDialogState),
                )
            }
            androidx.compose.animation.AnimatedVisibility(
                visible = bookmarks.isEmpty(),
                modifier = Modifier.align(Alignment.Center),
            ) {
                // This assignment runs while the empty message composes, so emptying the list also
                // leaves edit mode without reporting the order.
                isEditing = false
                Text(
                    text = stringResource(R.string.pspdf__no_bookmarks),
                    style = TextStyle(color = Color(theme.defaultTextColor)),
                )
            }
        }

        // Styling depends on isEditing, so the bar recomposes when edit mode toggles. The edit
        // button is disabled while the list is empty.
        BookmarkListBottomBar(
            styling = theme.getBookmarkListBottomBarStyling(isEditing),
            // The list scrolls to the new bookmark once the state names it.
            onAddBookmark = onAddBookmark,
            onEditBookmark = {
                isEditing = !isEditing
                if (!isEditing) {
                    // Leaving edit mode reports every bookmark with its current index, so the
                    // stored order matches what the list shows after the drags.
                    bookmarks.forEachIndexed { position, bookmark ->
                        onItemMoved(bookmark, position)
                    }
                }
            },
            isEditButtonEnabled = bookmarks.isNotEmpty(),
            isAddButtonEnabled = state.addButtonEnabled,
            isBookmarkEditingEnabled = state.bookmarkEditingEnabled,
            values = values,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * The preview uses one bookmark, a theme built from the preview context and callbacks that do
 * nothing.
 */
@Preview
@Composable
internal fun BookmarkListComposablePreview() {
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
        onRenameBookmark = { _, _ -> },
        onDeleteConfirmed = {},
        onItemMoved = { _, _ -> },
    )
}
