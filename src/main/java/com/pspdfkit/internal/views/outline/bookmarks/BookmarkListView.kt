/*
 * Shows the document's bookmarks in a Compose list whose state lives in an activity-scoped view
 * model, and applies the list's edits to the document's bookmark provider. Every change made here
 * (add, rename, delete, move) is followed by loading the provider's full bookmark list into the
 * view model again, so the list always shows the provider's order. setDocument enables the add,
 * edit and rename actions exactly when a document is set. setCurrentPageIndex decides where a new
 * bookmark goes.
 */
package com.pspdfkit.internal.views.outline.bookmarks

import android.annotation.SuppressLint
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.pspdfkit.R
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.bookmarks.BookmarkListViewModel
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.bookmarks.BookmarkListComposable
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.views.outline.OutlinePagerBaseView

/**
 * The bookmarks tab of the outline. A tap is handed on (to show the bookmark's page); add (at the
 * current page), rename, delete and reorder go to the document's bookmark provider.
 */
@SuppressLint("ViewConstructor")
internal class BookmarkListView(
    context: Context,
    private val onItemTappedListener: OnItemTappedListener<Bookmark>,
) : OutlinePagerBaseView<Bookmark>(context) {

    /**
     * Scoped to the activity. The cast runs at construction, so the context must be a
     * ComponentActivity.
     */
    private val viewModel: BookmarkListViewModel by (context as ComponentActivity).viewModels { BookmarkListViewModel.Factory }
    private var document: InternalPdfDocument? = null
    /**
     * Zero until setCurrentPageIndex is called.
     */
    private var currentPageIndex = 0

    init {
        addView(
            createComposeView(context) {
                // Renaming sets the name on the bookmark object directly and then reloads. Delete
                // and move reload whenever there is a provider, whatever the provider call
                // returned.
                BookmarkListComposable(
                    modifier = Modifier.fillMaxSize(),
                    state = viewModel.state.collectAsState().value,
                    onAddBookmark = ::addBookmark,
                    onBookmarkClick = { onItemTappedListener.onItemTapped(this, it) },
                    onRenameBookmark = { bookmark, name ->
                        bookmark.name = name
                        loadBookmarks()
                    },
                    onDeleteConfirmed = { bookmark -> document?.bookmarkProvider?.removeBookmark(bookmark)?.also { loadBookmarks() } },
                    onItemMoved = { bookmark, position -> document?.bookmarkProvider?.moveBookmark(bookmark, position)?.also { loadBookmarks() } },
                )
            },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT),
        )
    }

    override fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        viewModel.applyTheme(themeConfiguration)
    }

    override fun getTabButtonId(): Int = R.id.pspdf__menu_pdf_outline_view_bookmarks

    override fun getTitle(): String = LocalizationUtils.getString(context, R.string.pspdf__bookmarks)

    override fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        this.document = document
        viewModel.setDocument(context, document, configuration)
        // Without a document every editing action is switched off, and the load below gives an
        // empty list.
        viewModel.setAddButtonEnabled(document != null)
        viewModel.setBookmarkEditingEnabled(document != null)
        viewModel.setBookmarkRenamingEnabled(document != null)
        loadBookmarks()
    }

    /** The page that a new bookmark is added at, and that the list marks. */
    fun setCurrentPageIndex(pageIndex: Int) {
        currentPageIndex = pageIndex
        viewModel.updateCurrentPageIndex(pageIndex)
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // Aggregated visibility includes the ancestors and the window, so the view model learns
        // when the whole tab is hidden.
        viewModel.updateParentVisibility(isVisible)
    }

    private fun addBookmark() {
        val provider = document?.bookmarkProvider ?: return
        // A new bookmark has no name and points at currentPageIndex, which is 0 before any
        // setCurrentPageIndex.
        val bookmark = Bookmark(null, currentPageIndex)
        // Only a bookmark the provider accepted is reloaded and reported to the view model; a
        // refusal leaves the list unchanged.
        if (provider.addBookmark(bookmark)) {
            loadBookmarks()
            viewModel.onBookmarkAdded(bookmark)
        }
    }

    private fun loadBookmarks() {
        // A missing document or provider gives an empty list.
        viewModel.setBookmarkList(document?.bookmarkProvider?.bookmarks.orEmpty())
    }
}
