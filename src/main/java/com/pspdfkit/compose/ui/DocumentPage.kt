/*
 * Displays rendered PDF pages in Compose, either as a plain fitted image or as a zoomable page
 * that turns touches into page coordinates and draws text selection and optional scrollbars.
 * SingleDocument fits the page into its container and pads the leftover space, so the inner box
 * matches the fitted page. From the fit factor it derives a page-to-view matrix and its inverse.
 * Taps and long presses go through the inverse to the host and to TextSelectionState, while the
 * forward matrix goes to the host overlay and the selection overlay. Scrollbar heads follow the
 * zoom state's offsets, and with autoHide a one-second timer hides them after movement stops.
 */
package com.pspdfkit.compose.ui

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.CountDownTimer
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.setFrom
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.pspdfkit.compose.provider.DocumentTextProvider
import com.pspdfkit.compose.state.TextSelectionDragChange
import com.pspdfkit.compose.state.TextSelectionState
import com.pspdfkit.compose.ui.components.HorizontalScrollbar
import com.pspdfkit.compose.ui.components.VerticalScrollbar
import com.pspdfkit.configuration.compose.ScrollbarConfiguration
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.internal.ui.composables.rememberZoomState
import com.pspdfkit.internal.ui.composables.zoomable
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.utils.Size
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Shows the whole bitmap scaled to fit the modifier's bounds with its aspect ratio kept; the
 * ImageBitmap wrapper is created again on every recomposition.
 */
@Composable
public fun DocumentPage(
    bitmap: Bitmap,
    modifier: Modifier = Modifier,
    description: String = "",
) {
    val imageBitmap = bitmap.asImageBitmap()

    Image(
        bitmap = imageBitmap,
        contentDescription = description,
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}

/**
 * Without sharedZoomState this page creates, gesture-zooms and reports its own ZoomState; with
 * one, it adds no zoom gestures and only reads that state's scale and offsets.
 */
@Composable
internal fun SingleDocument(
    bitmap: Bitmap?,
    pageIndex: Int,
    sharedZoomState: ZoomState? = null,
    pageSize: Size,
    textSelectionState: TextSelectionState,
    textProvider: DocumentTextProvider,
    textSelectionDragChange: TextSelectionDragChange,
    scrollbarConfiguration: ScrollbarConfiguration? = null,
    host: PageViewHost = PageViewHost.None,
) {
    val density = LocalDensity.current
    // Until the page is rendered it is blank, but it is laid out, zoomed and tapped all the same.
    val painter = bitmap?.let { BitmapPainter(it.asImageBitmap()) }
    val coroutineScope = rememberCoroutineScope()

    val state = sharedZoomState ?: rememberZoomState(intrinsicPageSize = androidx.compose.ui.geometry.Size(pageSize.width, pageSize.height))
    var containerSize by remember { mutableStateOf(IntSize.Zero) }
    // A zoom state of the caller is reported by the caller.
    if (sharedZoomState == null) ReportZoom(state) { host.onZoom(pageIndex, it) }

    val zoomModifier =
        if (sharedZoomState == null) {
            Modifier.fillMaxSize().zoomable(state)
        } else {
            Modifier.fillMaxSize()
        }

    // PDF-to-view transformation matrix depends on first determining the proper "fit to screen"
    // scaling factor, that depends on the container size.
    val containerWidth = containerSize.width
    // The remember is keyed on the width, but derivedStateOf also reads containerSize itself, so a
    // height-only change still updates the factor; before the first size report the factor is 0.
    val scalingFactor by remember(containerWidth) {
        derivedStateOf {
            // The page is fitted like ContentScale.Fit, by the smaller of the two ratios. With a
            // 1080x1920 container and a 612x792 page the factor is 1080 / 612 ≈ 1.76.
            minOf(containerSize.width / pageSize.width, containerSize.height / pageSize.height)
        }
    }

    // Recomputed whenever scalingFactor changes; maps PDF points (origin bottom-left, y up) into
    // pixels of the padded inner box.
    val pageToViewMatrix by remember {
        derivedStateOf {
            calculatePdfToViewMatrix(
                androidx.compose.ui.geometry.Size(pageSize.width, pageSize.height),
                scalingFactor
            )
        }
    }
    // Inverse of pageToViewMatrix, used to turn touch offsets in the inner box back into page
    // points.
    val viewToPageMatrix by remember {
        derivedStateOf {
            Matrix().apply {
                setFrom(pageToViewMatrix)
                invert()
            }
        }
    }

    // At density 2.625 this is 63 px.
    val textSelectionTolerance = with(density) { 24.dp.toPx() }

    // Half the height left over when the page is scaled to the container width: for a 1080x1920
    // container and a 612x792 page, the fitted height is 1397.6 px, so vSpace is about 261.2.
    val vSpace by remember {
        derivedStateOf {
            (containerSize.height - pageSize.height * containerSize.width / pageSize.width) *
                    0.5f
        }
    }
    // For the same sizes this is (1080 - 1483.6) / 2, about -201.8, and it is clamped to 0 below,
    // so only the letterboxed axis gets padding.
    val hSpace by remember {
        derivedStateOf {
            (containerSize.width - pageSize.width * containerSize.height / pageSize.height) *
                    0.5f
        }
    }

    Box {
        // onSizeChanged comes before padding, so containerSize is the full area the spaces are
        // derived from. The padding puts the inner box's origin at the fitted page's top-left
        // corner, where pageToViewMatrix maps page y = height.
        Box(
            modifier = zoomModifier
                .onSizeChanged { containerSize = it }
                .padding(
                    vertical = vSpace.coerceAtLeast(0f).pxToDp(density),
                    horizontal = hSpace.coerceAtLeast(0f).pxToDp(density),
                )
                .pointerInput(Unit) {
                    // Keyed on Unit, the detector is installed once; viewToPageMatrix and
                    // state.scale are read only when a gesture fires, so they reflect the current
                    // layout and zoom.
                    detectTapGestures(
                        onDoubleTap = ZoomTapHandler(coroutineScope, state),
                        onLongPress = { offset ->
                            val pagePoint = viewToPageMatrix.map(offset)
                            coroutineScope.launch {
                                // This runs in the scope from rememberCoroutineScope, which is
                                // cancelled when this page leaves composition. The tolerance
                                // shrinks with zoom: at scale 2, 63 px is passed as 31.5.
                                textSelectionState.selectWordAtPoint(
                                    pageIndex,
                                    pagePoint.x,
                                    pagePoint.y,
                                    textSelectionTolerance / state.scale,
                                )
                            }
                        },
                        onTap = { offset ->
                            ClearSelectionHandler(coroutineScope, textSelectionState)(offset)
                            host.onPageTap(pageIndex, viewToPageMatrix.map(offset).let { PointF(it.x, it.y) })
                        },
                    )
                },
        ) {
            painter?.let {
                Image(
                    painter = it,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
            // A fresh android.graphics.Matrix is filled from the Compose matrix on each
            // recomposition and handed to the host together with the inner box scope.
            host.pageOverlay(this, pageIndex, android.graphics.Matrix().apply { setFrom(pageToViewMatrix) })

            // The overlay appears only on the page that holds the selection, and only if the
            // selection is not empty.
            textSelectionState
                .selection
                ?.takeIf { it.pageIndex == pageIndex && !it.isEmpty }
                ?.let {
                    TextSelectionOverlay(
                        zoomState = state,
                        selectionState = textSelectionState,
                        textProvider = textProvider,
                        textSelectionDragChange = textSelectionDragChange,
                        pageToView = pageToViewMatrix,
                        viewToPage = viewToPageMatrix,
                    )
                }
        }

        if (scrollbarConfiguration != null) {
            // Bounds are recomputed whenever the scale changes, since panning range grows with
            // zoom. The State itself is kept, as the scrollbars' drag handlers hold it.
            val zoomBoundsState = remember { derivedStateOf { state.calculateNewBounds(zoomScale = state.scale) } }
            val zoomBounds by zoomBoundsState

            var isScrollbarVisible by remember { mutableStateOf(false) }

            // Head positions in px along each track; the States themselves are passed to the
            // offset and drag lambdas rather than their values.
            val offsetYState = remember { mutableFloatStateOf(0f) }
            val offsetXState = remember { mutableFloatStateOf(0f) }
            var offsetY by offsetYState
            var offsetX by offsetXState

            // Head sizes start at 0, which makes the track span the whole container until they are
            // set.
            val headHeightState = remember { mutableIntStateOf(0) }
            val headWidthState = remember { mutableIntStateOf(0) }
            val headHeight by headHeightState
            val headWidth by headWidthState

            // Area the scrollbar heads can move in
            val trackSizeState = remember {
                derivedStateOf { IntSize(containerSize.width - headWidth, containerSize.height - headHeight) }
            }
            val trackSize by trackSizeState

            // The State never changes. The AtomicBoolean inside it is flipped in place, so a drag
            // start or end triggers no recomposition, and the effects below read it only when they
            // run.
            val isDraggingState = remember { mutableStateOf(AtomicBoolean()) }
            val isDragging by isDraggingState

            fun calculateScrollbarPositionX(zoomState: ZoomState): Float {
                // The offset range of ±|left| is spread over the track: with a 1000 px track and
                // left = -500, offset 0 puts the head at 500, offset 500 puts it at 0, and offset
                // -500 puts it at 1000.
                val viewportToBoundsScalingX = trackSize.width / (zoomBounds.left.absoluteValue * 2)
                val scrollbarOffsetX = trackSize.width / 2 - (zoomState.offsetX * viewportToBoundsScalingX)
                return scrollbarOffsetX
            }

            fun calculateScrollbarPositionY(zoomState: ZoomState): Float {
                val viewportToBoundsScalingY = trackSize.height / (zoomBounds.top.absoluteValue * 2)
                val scrollbarOffsetY = trackSize.height / 2 - (zoomState.offsetY * viewportToBoundsScalingY)
                return scrollbarOffsetY
            }

            // Update Y scroll bar position based on viewport to bounds scaling and current offset
            LaunchedEffect(key1 = state.offsetY, key2 = state.scale) {
                // While a drag is flagged, the head keeps its current position instead of being
                // recomputed from the zoom offset.
                if (isDragging.get()) {
                    return@LaunchedEffect
                }

                offsetY = calculateScrollbarPositionY(state)
            }

            // Update X scroll bar position based on viewport to bounds scaling and current offset
            LaunchedEffect(key1 = state.offsetX, key2 = state.scale) {
                if (isDragging.get()) {
                    return@LaunchedEffect
                }

                offsetX = calculateScrollbarPositionX(state)
            }

            if (scrollbarConfiguration.autoHide) {
                // Hide timer launched
                var hideScrollbarTimer by remember { mutableStateOf<CountDownTimer?>(null) }

                // This also runs on first composition, so the bars show and then fade after one
                // second. Every later head movement restarts that second.
                LaunchedEffect(offsetX, offsetY) {
                    isScrollbarVisible = true
                    // Cancelling the previous timer keeps an older countdown from hiding bars that
                    // were just moved.
                    hideScrollbarTimer?.cancel()
                    hideScrollbarTimer =
                        object : CountDownTimer(1000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                // Do nothing
                            }

                            override fun onFinish() {
                                isScrollbarVisible = false
                            }
                        }
                            .start()
                }
            } else {
                // If auto hide is not enabled just show the scrollbars
                isScrollbarVisible = true
            }

            AnimatedVisibility(
                visible = isScrollbarVisible,
                enter = fadeIn(animationSpec = tween(500)),
                exit = fadeOut(animationSpec = tween(500)),
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // A bar is drawn only when the zoom bounds leave room to pan on its axis; at
                    // zero bounds there is nothing to scroll.
                    if (zoomBounds.bottom.absoluteValue > 0) {
                        VerticalScrollbar(
                            Modifier.offset(HeadOffsetLambda(offsetYState)),
                            scrollbarConfiguration.verticalAlignment,
                            DraggingLambda(isDraggingState),
                            // Turns the dragged thumb position back into a content offset.
                            DragLambda(coroutineScope, offsetYState, trackSizeState, zoomBoundsState, state),
                        ) {
                            SingleDocumentScrollbarHead(headHeightState, scrollbarConfiguration)
                        }
                    }

                    if (zoomBounds.right.absoluteValue > 0) {
                        HorizontalScrollbar(
                            Modifier.offset(OffsetLambda(offsetXState)),
                            scrollbarConfiguration.horizontalAlignment,
                            SetDraggingLambda(isDraggingState),
                            ZoomDragLambda(coroutineScope, offsetXState, trackSizeState, zoomBoundsState, state),
                        ) {
                            HorizontalScrollHead(headWidthState, scrollbarConfiguration)
                        }
                    }
                }
            }
        }
    }
}

/** Calls [onZoom] with each new scale of [state]. */
@Composable
internal fun ReportZoom(state: ZoomState, onZoom: (Float) -> Unit) {
    // drop(1) skips the scale current when collection starts, and snapshotFlow emits no repeat of
    // an unchanged value. A new state object restarts collection.
    LaunchedEffect(state) { snapshotFlow { state.scale }.drop(1).collect(onZoom) }
}

/**
 * Flips y and shifts by the page height, so (x, y) maps to (s·x, s·(h − y)): with s = 1.76 and h =
 * 792, page (0, 792) maps to (0, 0) and (0, 0) maps to (0, 1393.9).
 */
public fun calculatePdfToViewMatrix(size: androidx.compose.ui.geometry.Size, scale: Float): Matrix =
    Matrix().apply {
        scale(scale, -scale)
        translate(0f, -size.height)
    }
