/*
 * Builds the page viewer out of composables. The public entry point hands off to an internal
 * overload with the do-nothing host. That overload keeps one TextSelectionHolder per text provider
 * and passes everything to DocumentPages. DocumentPages reads the page count, picks a continuous
 * list or a one-page-at-a-time pager from the scroll mode, and builds every page with
 * DocumentPageItem. DocumentPageItem loads its bitmap asynchronously, sizes itself from the page's
 * aspect ratio, and draws SingleDocument with a page-number label on top. PageViewHost is the
 * channel to the embedding fragment: it receives taps, page changes, zoom and scroll events, and
 * supplies the page to show, per-page render versions and an overlay.
 */
package com.pspdfkit.compose.ui

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.pspdfkit.compose.provider.DocumentDataProvider
import com.pspdfkit.compose.provider.DocumentTextProvider
import com.pspdfkit.compose.state.TextSelectionHolder
import com.pspdfkit.configuration.compose.ScrollbarConfiguration
import com.pspdfkit.configuration.compose.SdkConfiguration
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.listeners.scrolling.ScrollState

/**
 * Shows the pages of a document: one page at a time ([PageScrollMode.PER_PAGE]) or all pages in a
 * scrolling list, in the direction that [configuration] sets. Pages are zoomed with a pinch or a
 * double tap; a long press selects the word under it.
 *
 * @param configuration How the pages are laid out.
 * @param documentDataProvider The document's pages: count, sizes and bitmaps.
 * @param documentTextProvider The document's page text, for text selection.
 */
@Composable
public fun PspdfKitView(
    configuration: SdkConfiguration,
    documentDataProvider: DocumentDataProvider,
    documentTextProvider: DocumentTextProvider,
    modifier: Modifier = Modifier,
): Unit = PspdfKitView(configuration, documentDataProvider, documentTextProvider, PageViewHost.None, modifier)

/** [PspdfKitView] that tells [host] its events, shows the page that [host] asks for and draws its overlay. */
@Composable
internal fun PspdfKitView(
    configuration: SdkConfiguration,
    documentDataProvider: DocumentDataProvider,
    documentTextProvider: DocumentTextProvider,
    host: PageViewHost,
    modifier: Modifier = Modifier,
) {
    // Keyed on the text provider, so a new provider gets a fresh holder and a selection made on
    // the old provider's text is dropped.
    val textSelection = remember(documentTextProvider) { TextSelectionHolder(documentTextProvider) }
    DocumentPages(configuration, documentDataProvider, documentTextProvider, textSelection, modifier, host)
}

/** What the page viewer tells the fragment that shows it, and what it takes from there. */
internal interface PageViewHost {
    /** The page to show; read in composition, so a change scrolls to it. */
    val pageIndex: Int get() = 0

    /** A single tap at [pagePoint] (PDF points, origin bottom-left) on the page at [pageIndex]. */
    fun onPageTap(pageIndex: Int, pagePoint: PointF) = Unit

    /** A tap beside the pages. */
    fun onDocumentTap() = Unit

    /** The pager or list now shows the page at [pageIndex]. */
    fun onPageShown(pageIndex: Int) = Unit

    /**
     * Reports the page and the zoom scale it now shows.
     */
    fun onZoom(pageIndex: Int, scale: Float) = Unit

    fun onScrollStateChanged(state: ScrollState) = Unit

    /** Read in composition: a change renders the page again. */
    fun pageVersion(pageIndex: Int): Int = 0

    /**
     * Drawn above each page image, in the page image's coordinates (zoomed and panned with it); `pageToView` maps
     * PDF points, origin bottom-left, to its pixels.
     */
    val pageOverlay: @Composable BoxScope.(pageIndex: Int, pageToView: android.graphics.Matrix) -> Unit
        get() = { _, _ -> }

    /**
     * The host used when no other is given. Every member keeps its default, so events are dropped,
     * page 0 is asked for, the version stays 0 and no overlay is drawn.
     */
    companion object None : PageViewHost
}

/**
 * Lays out all pages in one of two layouts and gives each page the shared providers, selection
 * holder and host; taps that reach the layout rather than a page go to host.onDocumentTap.
 */
@Composable
internal fun DocumentPages(
    configuration: SdkConfiguration,
    documentDataProvider: DocumentDataProvider,
    documentTextProvider: DocumentTextProvider,
    textSelection: TextSelectionHolder,
    modifier: Modifier = Modifier,
    host: PageViewHost = PageViewHost.None,
) {
    // Read once per provider instance; a change in the count is seen only when a different
    // provider is passed.
    val pageCount = remember(documentDataProvider) { documentDataProvider.getPageCount() }
    // DocumentPageItem uses this flag to size list items: along the height when horizontal, along
    // the width when vertical.
    val horizontal = configuration.scrollDirection == PageScrollDirection.HORIZONTAL
    // A tap on a page is taken by the page, so only a tap beside the pages gets here.
    val tapModifier = modifier.pointerInput(host) { detectTapGestures { host.onDocumentTap() } }

    // Binds the shared arguments once. A non-null zoomState marks the continuous list, and a
    // scrollbar configuration is passed only in the pager.
    @Composable
    fun Page(pageIndex: Int, zoomState: ZoomState?, scrollbarConfiguration: ScrollbarConfiguration?) =
        DocumentPageItem(
            pageIndex, pageCount, zoomState, documentDataProvider, documentTextProvider, textSelection,
            scrollbarConfiguration, horizontal, host,
        )

    // Only CONTINUOUS gets the list; every other scroll mode falls through to the pager.
    if (configuration.pageScrollMode == PageScrollMode.CONTINUOUS) {
        // The whole list is zoomed as one, so the pages show no scrollbars of their own.
        ContinuousLayout(tapModifier, configuration, pageCount, host) { pageIndex, zoomState ->
            Page(pageIndex, zoomState, null)
        }
    } else {
        // In the pager, each page gets its own scrollbar configuration and a null zoom state, so
        // DocumentPageItem makes it fill its slot.
        PerPageLayout(tapModifier, configuration, pageCount, host) { pageIndex ->
            Page(pageIndex, null, configuration.scrollbarConfiguration)
        }
    }
}

/**
 * Renders one page: fetches its bitmap, sizes the item from the page's aspect ratio, and stacks
 * the page view and its "n / count" label.
 */
@Composable
private fun DocumentPageItem(
    pageIndex: Int,
    pageCount: Int,
    zoomState: ZoomState?,
    documentDataProvider: DocumentDataProvider,
    documentTextProvider: DocumentTextProvider,
    textSelection: TextSelectionHolder,
    scrollbarConfiguration: ScrollbarConfiguration?,
    horizontal: Boolean,
    host: PageViewHost,
) {
    // Cached per provider and index; a page with no size renders nothing, because the return comes
    // before any layout.
    val pageSize = remember(documentDataProvider, pageIndex) { documentDataProvider.getPageSize(pageIndex) } ?: return
    // Reset to null only when the provider or index changes; a version bump keeps the old bitmap
    // on screen until the new one arrives.
    var bitmap by remember(documentDataProvider, pageIndex) { mutableStateOf<Bitmap?>(null) }
    // Restarts whenever host.pageVersion returns a new number, so a host re-renders a page just by
    // bumping its version.
    DisposableEffect(documentDataProvider, pageIndex, host.pageVersion(pageIndex)) {
        // Cleared on dispose, so a callback that arrives after the page left composition, or after
        // the effect restarted, can't overwrite a newer bitmap.
        var active = true
        documentDataProvider.getBitmap(pageIndex) { if (active) bitmap = it }
        onDispose { active = false }
    }
    // Width over height. For example, a 612 x 792 point page gives about 0.773.
    val ratio = pageSize.width / pageSize.height
    // In a list each page takes its own shape; in a pager it fills the page slot.
    val modifier = when {
        // A null zoom state means the pager, where the page fills the whole slot.
        zoomState == null -> Modifier.fillMaxSize()
        // Height fills and width follows. With a ratio of 0.773, a 1000 px tall item is about 773
        // px wide. The vertical case instead fills the width and takes height = width / ratio.
        horizontal -> Modifier.fillMaxHeight().aspectRatio(ratio, matchHeightConstraintsFirst = true)
        else -> Modifier.fillMaxWidth().aspectRatio(ratio)
    }
    // SingleDocument is drawn first, so the label box after it lies on top.
    Box(modifier) {
        SingleDocument(
            bitmap, pageIndex, zoomState, pageSize, textSelection.state, documentTextProvider, textSelection,
            scrollbarConfiguration, host,
        )
        // A full-width 48 dp strip at the bottom edge holds the page label.
        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(48.dp)) {
            // Converts the 0-based index to a 1-based label, so index 2 of 10 pages reads "3 /
            // 10".
            IndexView("${pageIndex + 1} / $pageCount", PaddingValues(0.dp))
        }
    }
}
