/*
 * Holds the bookmark list's UI state as one immutable BookmarkListState in a StateFlow, and each
 * setter swaps in a copy with one field changed. It also keeps a BookmarkMetadataResolver built
 * from the current document and configuration, plus a collection of drawable providers whose
 * current set is forwarded to that resolver. Any change to the providers, or a new resolver,
 * starts a fresh subscription to the collection. The resolver reaches the state only through
 * setBookmarkList, so the document has to be set before the bookmark list or the state carries a
 * null resolver.
 */
package com.pspdfkit.internal.bookmarks

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.threading.safelyDispose
import com.pspdfkit.internal.views.adapters.bookmarks.BookmarkMetadataResolver
import com.pspdfkit.internal.views.drawables.PageObjectProviderCollection
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class BookmarkListViewModel : ViewModel() {

    private val _state = MutableStateFlow(BookmarkListState())
    val state = _state.asStateFlow()

    /**
     * Null until setDocument gets both a document and a configuration, and reset to null when
     * either is missing.
     */
    private var bookmarkMetadataResolver: BookmarkMetadataResolver? = null
    private val drawableProviderCollection = PageObjectProviderCollection<PdfDrawableProvider>()
    /**
     * Kept so the next call of updateMetadataResolverWithDrawables can drop this subscription
     * before starting another.
     */
    private var updateDrawablesDisposable: Disposable? = null

    private fun updateMetadataResolverWithDrawables() {
        // The previous subscription is dropped first, so only the latest provider set reaches the
        // resolver.
        updateDrawablesDisposable = updateDrawablesDisposable.safelyDispose()
        // The resolver is read when the emission arrives on the main thread, so a resolver set in
        // between still gets it; a null resolver just drops the set.
        updateDrawablesDisposable = drawableProviderCollection.observeAllProviders()
            .observeOn(AndroidSchedulers.mainThread())
            // Only the first emission is forwarded to the metadata resolver.
            .take(1)
            .subscribe { drawableProviders ->
                bookmarkMetadataResolver?.setDrawableProviders(drawableProviders)
            }
    }

    fun addDrawableProvider(drawableProvider: PdfDrawableProvider) {
        drawableProviderCollection.addProvider(drawableProvider)
        // Re-subscribes so the resolver receives a set that includes the new provider.
        updateMetadataResolverWithDrawables()
    }

    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        // update reruns the lambda if another thread changed the state meanwhile, so each copy is
        // built from the latest state.
        _state.update {
            it.copy(themeConfiguration = themeConfiguration)
        }
    }

    fun onBookmarkAdded(bookmark: Bookmark) {
        _state.update {
            it.copy(addedBookmark = bookmark)
        }
    }

    fun onPageUpdated(pageIndex: Int) {
        _state.update {
            // A new set, so the state changes and the list draws the thumbnails again.
            val updatedDirtyPages = (it.dirtyPages + pageIndex).toMutableSet()
            it.copy(dirtyPages = updatedDirtyPages)
        }
    }

    fun removeDrawableProvider(drawableProvider: PdfDrawableProvider) {
        drawableProviderCollection.removeProvider(drawableProvider)
        updateMetadataResolverWithDrawables()
    }

    fun setAddButtonEnabled(isEnabled: Boolean) {
        _state.update {
            it.copy(addButtonEnabled = isEnabled)
        }
    }

    fun setBookmarkEditingEnabled(editingEnabled: Boolean) {
        _state.update {
            it.copy(bookmarkEditingEnabled = editingEnabled)
        }
    }

    fun setBookmarkList(bookmarks: List<Bookmark>) {
        // This is the only place the resolver enters the state; a later setDocument is not seen
        // here until this runs again.
        _state.update {
            it.copy(
                bookmarks = bookmarks,
                bookmarkMetadataResolver = bookmarkMetadataResolver
            )
        }
    }

    fun setBookmarkRenamingEnabled(renamingEnabled: Boolean) {
        _state.update {
            it.copy(bookmarkRenamingEnabled = renamingEnabled)
        }
    }

    fun setDocument(context: Context, document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        if (document == null || configuration == null) {
            bookmarkMetadataResolver = null
        } else {
            // A new resolver starts without drawable providers, so re-subscribing pushes the
            // current set to it.
            bookmarkMetadataResolver = BookmarkMetadataResolver(document, context, configuration)
            updateMetadataResolverWithDrawables()
        }
    }

    fun setRedactionAnnotationPreviewEnabled(isEnabled: Boolean) {
        // Goes to the resolver directly rather than through the state, and does nothing while no
        // document is set.
        bookmarkMetadataResolver?.setRedactionAnnotationPreviewEnabled(isEnabled)
    }

    fun setShowPageLabels(showPageLabels: Boolean) {
        _state.update {
            it.copy(showPageLabels = showPageLabels)
        }
    }

    fun updateCurrentPageIndex(currentPageIndex: Int) {
        _state.update {
            it.copy(currentPage = currentPageIndex)
        }
    }

    fun updateParentVisibility(isParentVisible: Boolean) {
        _state.update {
            it.copy(isParentVisible = isParentVisible)
        }
    }

    companion object {
        /**
         * Ignores modelClass and extras; asking it for any other ViewModel type hands back a
         * BookmarkListViewModel under the wrong type.
         */
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return BookmarkListViewModel() as T
            }
        }
    }
}
