/*
 * Lays pages out in one of two ways. One is a continuous lazy list zoomed as a whole; the other is
 * a pager showing one page at a time. Each runs as a row when the configuration scrolls
 * horizontally and as a column otherwise. Both use FollowHost to keep the host and the list or
 * pager in step. It scrolls when the host's page index changes and reports the page shown and the
 * scroll state back, skipping each starting value. The continuous layout also passes each value
 * from ReportZoom to host.onZoom, along with the first visible item.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import com.pspdfkit.configuration.compose.SdkConfiguration
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.internal.ui.composables.rememberZoomState
import com.pspdfkit.internal.ui.composables.zoomable
import com.pspdfkit.listeners.scrolling.ScrollState
import kotlinx.coroutines.flow.drop

/**
 * Shows all pages in one lazy row or column inside a single zoomable Box. The Box also measures
 * its size and carries a vertical scrollable on its own scroll state. content gets each position
 * and the shared ZoomState.
 */
@Composable
internal fun ContinuousLayout(
    modifier: Modifier,
    config: SdkConfiguration,
    pageCount: Int,
    host: PageViewHost,
    content: @Composable (position: Int, zoomState: ZoomState) -> Unit
) {
    // Stays Size.Zero until the first measurement; onSizeChanged then writes it, recomposing so
    // rememberZoomState gets the real layout size.
    var size by remember {
        mutableStateOf(Size.Zero)
    }

    val zoomState = rememberZoomState(layoutSize = size)
    // A scroll state separate from the list's own; only the Box's scrollable modifier uses it.
    val scrollState = rememberScrollState()
    val listState = rememberLazyListState()
    // Uses the list's own interaction source, so dragging the list counts as DRAGGED. scrollToItem
    // jumps without animating.
    FollowHost(host, listState, listState.interactionSource, { listState.firstVisibleItemIndex }, listState::scrollToItem)
    // Zoom values are reported against the first visible item.
    ReportZoom(zoomState) { host.onZoom(listState.firstVisibleItemIndex, it) }

    // Built on the caller's modifier, so the caller's modifiers apply before size, scroll and
    // zoom.
    val zoomModifier = modifier
        .onSizeChanged { size = Size(it.width.toFloat(), it.height.toFloat()) }
        .scrollable(scrollState, Orientation.Vertical)
        .zoomable(zoomState)

    // One ZoomState wraps the whole list, so every page item receives the same instance.
    Box(modifier = zoomModifier) {
        // Any direction other than HORIZONTAL falls back to a vertical column.
        if (config.scrollDirection == PageScrollDirection.HORIZONTAL) {
            // items(pageCount) gives positions 0 until pageCount, with items 5 dp apart.
            LazyRow(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                items(pageCount) { position ->
                    content(position, zoomState)
                }
            }
        } else {
            // Same as the row, laid out top to bottom with 5 dp between pages.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                items(pageCount) { position ->
                    content(position, zoomState)
                }
            }
        }
    }
}

/**
 * Shows one page per screen in a pager. content gets only the position, with no shared zoom state.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PerPageLayout(
    modifier: Modifier,
    config: SdkConfiguration,
    pageCount: Int,
    host: PageViewHost,
    content: @Composable (position: Int) -> Unit
) {
    // initialPage applies only when the state is first created, so a later config.selectedIndex
    // does not move the pager; the pageCount lambda is read on demand, so count changes still
    // apply.
    val pager = rememberPagerState(
        initialPage = config.selectedIndex,
        initialPageOffsetFraction = 0.0f
    ) { pageCount }
    // currentPage is the page the pager counts as shown; scrollToPage jumps without animating.
    FollowHost(host, pager, pager.interactionSource, { pager.currentPage }, pager::scrollToPage)

    // As above, anything other than HORIZONTAL gets a vertical pager.
    if (config.scrollDirection == PageScrollDirection.HORIZONTAL) {
        // pageSpacing of 5 dp matches the gap in the continuous lists.
        HorizontalPager(
            state = pager,
            modifier = modifier,
            pageSpacing = 5.dp
        ) { position ->
            content(position)
        }
    } else {
        VerticalPager(
            state = pager,
            modifier = modifier,
            pageSpacing = 5.dp
        ) { position ->
            content(position)
        }
    }
}

/** Tells [host] the page shown and the scroll state, and scrolls to the page that [host] asks for. */
@Composable
private fun FollowHost(
    host: PageViewHost,
    state: ScrollableState,
    interactionSource: InteractionSource,
    shownPage: () -> Int,
    scrollTo: suspend (Int) -> Unit,
) {
    // The first effect is keyed on the value read here. When a recomposition sees a different
    // index, the effect restarts and scrolls.
    val requestedPage = host.pageIndex
    // Skips the scroll when the page is already shown, so an index the host only echoes back after
    // onPageShown moves nothing.
    LaunchedEffect(requestedPage) { if (shownPage() != requestedPage) scrollTo(requestedPage) }
    // snapshotFlow emits only distinct values, and drop(1) skips the page shown at start, so
    // onPageShown hears only later changes. The effect restarts only when the state object itself
    // changes.
    LaunchedEffect(state) { snapshotFlow(shownPage).drop(1).collect(host::onPageShown) }
    // True while a drag that started from that interaction source is in progress.
    val dragged by interactionSource.collectIsDraggedAsState()
    // Reports each change of scroll state; drop(1) keeps the starting value from being reported.
    LaunchedEffect(state) {
        snapshotFlow {
            // Order matters: a drag also sets isScrollInProgress, so DRAGGED is checked first.
            // After the finger lifts, a fling still in progress counts as SETTLING.
            when {
                dragged -> ScrollState.DRAGGED
                state.isScrollInProgress -> ScrollState.SETTLING
                else -> ScrollState.IDLE
            }
        }.drop(1).collect(host::onScrollStateChanged)
    }
}
