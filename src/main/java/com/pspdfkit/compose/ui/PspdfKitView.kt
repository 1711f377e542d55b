package com.pspdfkit.compose.ui

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.unit.dp
import com.pspdfkit.compose.provider.DocumentDataProvider
import com.pspdfkit.compose.provider.DocumentTextProvider
import com.pspdfkit.compose.state.TextSelectionHolder
import com.pspdfkit.configuration.compose.ScrollbarConfiguration
import com.pspdfkit.configuration.compose.SdkConfiguration
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.internal.ui.composables.ZoomState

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
) {
    val textSelection = remember(documentTextProvider) { TextSelectionHolder(documentTextProvider) }
    DocumentPages(configuration, documentDataProvider, documentTextProvider, textSelection, modifier)
}

@Composable
internal fun DocumentPages(
    configuration: SdkConfiguration,
    documentDataProvider: DocumentDataProvider,
    documentTextProvider: DocumentTextProvider,
    textSelection: TextSelectionHolder,
    modifier: Modifier = Modifier,
) {
    val pageCount = remember(documentDataProvider) { documentDataProvider.getPageCount() }
    val horizontal = configuration.scrollDirection == PageScrollDirection.HORIZONTAL

    @Composable
    fun Page(pageIndex: Int, zoomState: ZoomState?, scrollbarConfiguration: ScrollbarConfiguration?) =
        DocumentPageItem(
            pageIndex, pageCount, zoomState, documentDataProvider, documentTextProvider, textSelection,
            scrollbarConfiguration, horizontal,
        )

    if (configuration.pageScrollMode == PageScrollMode.CONTINUOUS) {
        // The whole list is zoomed as one, so the pages show no scrollbars of their own.
        ContinuousLayout(modifier, configuration, pageCount) { pageIndex, zoomState ->
            Page(pageIndex, zoomState, null)
        }
    } else {
        PerPageLayout(modifier, configuration, pageCount) { pageIndex ->
            Page(pageIndex, null, configuration.scrollbarConfiguration)
        }
    }
}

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
) {
    val pageSize = remember(documentDataProvider, pageIndex) { documentDataProvider.getPageSize(pageIndex) } ?: return
    var bitmap by remember(documentDataProvider, pageIndex) { mutableStateOf<Bitmap?>(null) }
    DisposableEffect(documentDataProvider, pageIndex) {
        var active = true
        documentDataProvider.getBitmap(pageIndex) { if (active) bitmap = it }
        onDispose { active = false }
    }
    val ratio = pageSize.width / pageSize.height
    // In a list each page takes its own shape; in a pager it fills the page slot.
    val modifier = when {
        zoomState == null -> Modifier.fillMaxSize()
        horizontal -> Modifier.fillMaxHeight().aspectRatio(ratio, matchHeightConstraintsFirst = true)
        else -> Modifier.fillMaxWidth().aspectRatio(ratio)
    }
    Box(modifier) {
        bitmap?.let {
            SingleDocument(
                it, pageIndex, zoomState, pageSize, textSelection.state, documentTextProvider, textSelection,
                scrollbarConfiguration,
            )
        }
        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(48.dp)) {
            IndexView("${pageIndex + 1} / $pageCount", PaddingValues(0.dp))
        }
    }
}
