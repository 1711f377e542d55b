/*
 * Renders one row of a bookmark list: an optional page thumbnail, the bookmark's name and page
 * text, and a page number or label, with markers for the current page and for edit mode. Page
 * text, labels and thumbnails come from the state's bookmarkMetadataResolver. Its RxJava loads run
 * on the io scheduler and post results on the main thread into remembered state holders, which
 * recompose the row. Each load belongs to a DisposableEffect, so it is cancelled when its key
 * changes or the row leaves the composition. A one-shot background tint can fade in the accent
 * color and back, then report through onBookmarkHighlighted.
 */
package com.pspdfkit.internal.ui.bookmarks

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.dpToPx
import com.pspdfkit.utils.Size
import com.pspdfkit.utils.debugTestTag
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Divided by 255f when the highlight color is built, which gives an alpha of about 0.251.
 */
private const val HIGHLIGHT_ALPHA = 64 // 25 % opacity equivalent of 0x40
/**
 * Shorter than HIGHLIGHT_DURATION_MS, so the 1000 ms fade-in is redirected back toward transparent
 * after 750 ms, before it reaches full tint.
 */
private const val HIGHLIGHT_DELAY_MS = 750L
private const val HIGHLIGHT_DURATION_MS = 1000

@Composable
internal fun BookmarkListItem(
    bookmark: Bookmark,
    state: BookmarkListState,
    styling: BookmarkListItemStyling,
    isEditing: Boolean,
    animateBackgroundColor: Boolean,
    onBookmarkHighlighted: () -> Unit,
    values: BookmarkListValues,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Both sizes are computed once while the row stays composed, so later changes to values or
    // density do not resize the requested thumbnail.
    val pageImageWidth = remember { values.pageImageWidth.dpToPx(density) }
    val pageImageHeight = remember { values.pageImageHeight.dpToPx(density) }
    // Shows a 1-based number, so pageIndex 0 gives page 1, and a null pageIndex falls back to 0.
    // It is rebuilt on every recomposition, but only the first value seeds pageNumber.
    val pageNumberText = LocalizationUtils.getString(
        context,
        R.string.pspdf__annotation_list_page,
        null,
        bookmark.pageIndex?.plus(1) ?: 0,
    )
    // Holds the numeric text until a page label, if any, replaces it.
    val pageNumber = remember { mutableStateOf(pageNumberText) }
    val description = remember { mutableStateOf("") }
    val pageImageBitmap = remember { mutableStateOf<Bitmap?>(null) }

    // Kept with rememberSaveable, so the target color comes back with the saved state.
    var animate by rememberSaveable { mutableStateOf(false) }

    // Moves between transparent and the translucent accent color whenever animate flips.
    val backgroundColor by animateColorAsState(
        if (animate) {
            Color(styling.accentColor).copy(alpha = HIGHLIGHT_ALPHA / 255f)
        } else {
            Color.Transparent
        },
        animationSpec = tween(durationMillis = HIGHLIGHT_DURATION_MS, easing = LinearOutSlowInEasing),
        label = "bookmark_item_color",
        finishedListener = {
            onBookmarkHighlighted()
        },
    )

    // Keyed on the dirty pages, so the thumbnail is fetched again each time the view model hands
    // on a new set.
    // Each effect's loads are disposed when it restarts or the item leaves the composition.
    DisposableEffect(state.dirtyPages) {
        // With no resolver, nothing is loaded, and the thumbnail stays hidden.
        val thumbnailLoad = state.bookmarkMetadataResolver?.let {
            it.getPageThumbnail(bookmark, Size(pageImageWidth, pageImageHeight))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    pageImageBitmap.value = bitmap
                    // Empties the dirty-page set on state once this row's thumbnail arrives.
                    // Errors in this load are swallowed by the empty handler.
                    state.dirtyPages.clear()
                }, {})
        }
        onDispose { thumbnailLoad?.dispose() }
    }

    // Restarts when a bookmark that is not equal to the last one is passed. On first composition
    // this effect and the dirty-pages effect both run, so each one requests the thumbnail.
    DisposableEffect(bookmark) {
        val loads = CompositeDisposable()
        state.bookmarkMetadataResolver?.let {
            // A page label is used only when labels are enabled and one exists. Otherwise the
            // numeric text stays.
            if (state.showPageLabels) {
                val pageLabel = it.getPageLabel(bookmark)
                if (pageLabel != null) {
                    pageNumber.value = pageLabel
                }
            }

            // Cached text is applied at once, so no empty description shows first. Only on a cache
            // miss is the asynchronous load added.
            it.getCachedPageText(bookmark)?.let { cachedPageText ->
                description.value = cachedPageText
            } ?: loads.add(it.getPageText(bookmark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ text -> description.value = text }, {}))
            loads.add(it.getPageThumbnail(bookmark, Size(pageImageWidth, pageImageHeight))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    pageImageBitmap.value = bitmap
                }, {}))
        }
        // Cancels any text or thumbnail load still pending. Each restart of the effect creates a
        // new CompositeDisposable, because a disposed one cannot take new loads.
        onDispose { loads.dispose() }
    }

    // Runs once when the item enters the composition.
    LaunchedEffect(Unit) {
        // The highlight runs only when the caller asks for it. onBookmarkHighlighted then fires
        // once the fade back to transparent settles.
        if (animateBackgroundColor) {
            // Setting the target starts the fade-in. Clearing it after the delay starts the fade
            // back that ends the highlight.
            animate = true
            delay(HIGHLIGHT_DELAY_MS)
            animate = false
        }
    }

    // The background goes on the outer Box, so the tint covers the padding as well as the content.
    Box(
        modifier = modifier.background(backgroundColor),
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = values.itemMinHeight)
                .padding(
                    start = values.itemHorizontalPadding,
                    top = values.itemVerticalPadding,
                    end = values.itemHorizontalPadding,
                    bottom = values.itemVerticalPadding,
                ),
        ) {
            // Keeps the thumbnail slot out of the layout until the first bitmap arrives, then
            // animates it in.
            AnimatedVisibility(
                visible = pageImageBitmap.value != null,
            ) {
                // The end padding is applied inside the fixed size, so the drawn thumbnail is
                // narrower than pageImageWidth by itemHorizontalPadding.
                Surface(
                    modifier = Modifier
                        .size(values.pageImageWidth, values.pageImageHeight)
                        .padding(end = values.itemHorizontalPadding)
                        .shadow(values.itemElevation),
                ) {
                    Image(
                        bitmap = pageImageBitmap.value!!.asImageBitmap(),
                        contentDescription = null,
                        contentScale = ContentScale.FillBounds,
                    )
                }
            }
            // This is the only weighted child of the Row, so it takes all the width the thumbnail
            // and page column leave.
            Column(
                modifier = Modifier.weight(2f),
            ) {
                Text(
                    text = bookmark.name ?: stringResource(id = R.string.pspdf__bookmark),
                    modifier = Modifier.padding(top = values.itemSmallPadding),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.h6.copy(fontSize = values.itemTitleFontSize),
                )
                // Stays empty until cached or loaded page text is set.
                Text(
                    text = description.value,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 5,
                    style = MaterialTheme.typography.body2.copy(
                        color = Color(styling.defaultSubTextColor),
                        fontSize = values.itemSubTitleFontSize,
                    ),
                )
            }
            // The page column's height is capped at the thumbnail height, which bounds the space
            // the drag handle can take.
            Column(
                modifier = Modifier.heightIn(min = values.itemMinHeight, max = values.pageImageHeight),
                horizontalAlignment = Alignment.End,
            ) {
                val currentPage = state.currentPage
                // The row showing the current page gets the accent color for its arrow, its page
                // text and its handle. Every other row uses the sub-text color.
                val pageContentColor = if (bookmark.pageIndex == currentPage) {
                    styling.accentColor
                } else {
                    styling.defaultSubTextColor
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AnimatedVisibility(
                        visible = bookmark.pageIndex == currentPage,
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.pspdf__arrow_right),
                            contentDescription = null,
                            tint = Color(pageContentColor),
                        )
                    }
                    // Locale.ROOT keeps the case mapping independent of the device locale, for
                    // example for the Turkish dotted i.
                    Text(
                        text = pageNumber.value.uppercase(Locale.ROOT),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.h6.copy(
                            color = Color(pageContentColor),
                            fontSize = values.itemSubTitleFontSize,
                        ),
                    )
                }
                // Shown only while editing. weight(1f) gives the handle the column height left
                // below the page number. The test tag reads "null" at its end when the bookmark
                // has no name.
                AnimatedVisibility(
                    visible = isEditing,
                    modifier = Modifier
                        .weight(1f)
                        .debugTestTag("Edit Bookmark Handle " + bookmark.name),
                ) {
                    Icon(
                        painter = painterResource(id = styling.dragHandleIcon),
                        contentDescription = null,
                        tint = Color(pageContentColor),
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun BookmarkListItemPreview() {
    val context = LocalContext.current
    // The preview uses pageIndex 1, so it shows page 2. Editing is on, so the drag handle shows,
    // and no highlight runs.
    BookmarkListItem(
        bookmark = Bookmark("Some bookmark", 1),
        state = BookmarkListState(OutlineViewThemeConfiguration(context)),
        styling =
        BookmarkListItemStyling(
            R.drawable.pspdf__ic_drag_handle,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
            ContextCompat.getColor(context, R.color.pspdf__color_black),
            ContextCompat.getColor(context, R.color.pspdf__color_dark_blue),
        ),
        isEditing = true,
        animateBackgroundColor = false,
        onBookmarkHighlighted = {},
        values = BookmarkListValues(context, LocalDensity.current),
        modifier = Modifier,
    )
}
