/*
 * Draws a text selection over a PDF page and lets the user resize it by dragging one of two
 * handles. Selection blocks are stored in page space and mapped to view space with pageToView for
 * drawing and for placing the handles. Touch points are mapped back with viewToPage so the
 * DocumentTextProvider can report which character lies under the finger. Selection and drag state
 * live in TextSelectionState; handle changes go through TextSelectionDragChange and new ranges
 * through setSelection, all launched on a remembered coroutine scope. Touch coordinates are
 * divided by the zoom scale, and the last point is kept between events for direction checks and
 * the magnifier.
 */
package com.pspdfkit.compose.ui

import android.view.MotionEvent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.magnifier
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.RequestDisallowInterceptTouchEvent
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.pspdfkit.compose.provider.DocumentTextProvider
import com.pspdfkit.compose.state.TextSelectionDragChange
import com.pspdfkit.compose.state.TextSelectionState
import com.pspdfkit.compose.state.TextSelectionState.DragHandle
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.utils.PdfLog
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

// left handle is rounded everywhere except its top end corner, which points at the selection start
private val leftHandleShape = RoundedCornerShape(50, 0, 50, 50)

// right handle is rounded everywhere except its top start corner, which points at the selection end
private val rightHandleShape = RoundedCornerShape(0, 50, 50, 50)

/**
 * Renders text selection based on the [TextSelectionState].
 *
 * State (selection, dragging, etc.) is stored in the provided state, actual implementation of selection/dragging
 * logic is here.
 *
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun TextSelectionOverlay(
    zoomState: ZoomState,
    selectionState: TextSelectionState,
    textProvider: DocumentTextProvider,
    textSelectionDragChange: TextSelectionDragChange,
    pageToView: Matrix,
    viewToPage: Matrix,
) {
    if (selectionState.isEmpty) {
        // we do not show text selection ever if it's empty
        return
    }

    // Besides isEmpty, a null selection also renders nothing; the code below assumes textBlocks
    // has at least one entry, since first() and last() throw on an empty list.
    val selection = selectionState.selection ?: return

    // Last page-space point that was hit-tested during a drag; each handled move sets it, and
    // release or cancel clears it.
    var currentlyTestedPoint by remember {
        mutableStateOf<Offset?>(null)
    }

    // we use coroutineScope to handle drag/text selection logic
    val scope = rememberCoroutineScope()

    // Selection fill and handle colors both come from the ambient LocalTextSelectionColors.
    val textSelectionBrush = SolidColor(LocalTextSelectionColors.current.backgroundColor)

    val density = LocalDensity.current
    // Dividing by the zoom scale gives a handle that measures 20dp once the zoom is applied; at
    // scale 2 this is 10dp in these unscaled units.
    val dragHandleSize = 20.dp / zoomState.scale
    val halfFingerSize = 4.dp
    val dragHandleSizePx = with(density) { dragHandleSize.toPx() }
    // Half a handle width; the hit-test point is shifted sideways by this much, so it lands beside
    // the handle rather than under the finger.
    val testPointXOffsetFromTouch = dragHandleSizePx / 2
    // A touch is treated as a square reaching this far on each side of the point, so a handle
    // counts as hit even when the touch lands just outside it.
    val halfFingerSizePx = with(density) { halfFingerSize.toPx() }

    // The first block marks where the selection starts and the last where it ends; both stay in
    // page coordinates.
    val firstTextBlockRectPdf = selection.textBlocks.first()
    val lastTextBlockRectPdf = selection.textBlocks.last()
    // this points are in view coordinates
    val leftHandlePosition = pageToView.map(firstTextBlockRectPdf).bottomLeft - Offset(dragHandleSizePx, 0f)
    // The left handle ends at the first block's bottom-left corner, so its square top-end corner
    // touches the selection start; the right handle hangs from the last block's bottom-right
    // corner.
    val rightHandlePosition = pageToView.map(lastTextBlockRectPdf.bottomRight)
    // Hit rectangles match the drawn handle boxes: squares dragHandleSizePx on a side with the
    // handle position as their top-left.
    val leftHandleRect = Rect(leftHandlePosition, leftHandlePosition + Offset(dragHandleSizePx, dragHandleSizePx))
    val rightHandleRect = Rect(rightHandlePosition, rightHandlePosition + Offset(dragHandleSizePx, dragHandleSizePx))

    // used to prevent parents from intercepting drag gestures when we want to select text
    val requestDisallowInterceptTouchEvent = remember {
        RequestDisallowInterceptTouchEvent()
    }
    // Unscaled view position of the previous touch event, Unspecified until the first event; it
    // drives the left/right direction test and places the magnifier.
    var previousPointerCoordinates by remember {
        mutableStateOf(Offset.Unspecified)
    }

    val baseModifier = Modifier.fillMaxSize()
    // The magnifier is added only while a handle is being dragged and a pointer position is known;
    // otherwise the plain fill-size modifier is used.
    val magnifierModifier = if (previousPointerCoordinates.isSpecified &&
        selectionState.isDragging &&
        !selectionState.isEmpty
    ) {
        baseModifier.then(
            baseModifier.textSelectionMagnifier(
                previousPointerCoordinates,
                selectionState,
                pageToView,
                zoomState,
                testPointXOffsetFromTouch,
                density
            )
        )
    } else {
        baseModifier
    }

    // Returning false for ACTION_DOWN leaves the whole gesture to other handlers, so only touches
    // that begin on a handle are consumed here.
    val modifier = magnifierModifier
        .pointerInteropFilter(requestDisallowInterceptTouchEvent) { event ->
            // touch coordinates without the current zoom applied
            val eventPoint = Offset(event.x, event.y) / zoomState.scale
            PdfLog.d(
                "TextSelection",
                "event: $eventPoint, zoomState: $zoomState"
            )
            try {
                // Any action value other than down, move, up or cancel returns false.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Example: with halfFingerSizePx of 10, a touch at (100, 200) becomes the
                        // rect 90..110 by 190..210 and hits a handle if it overlaps that handle's
                        // square at all.
                        val touchRect = Rect(eventPoint, eventPoint).inflate(halfFingerSizePx)
                        when {
                            // The left handle is tested first, so when the touch overlaps both
                            // squares the left one is chosen.
                            touchRect.overlaps(leftHandleRect) -> {
                                scope.launch {
                                    textSelectionDragChange.onDragChanged(
                                        DragHandle.LEFT
                                    )
                                }
                            }
                            touchRect.overlaps(rightHandleRect) -> {
                                scope.launch {
                                    textSelectionDragChange.onDragChanged(
                                        DragHandle.RIGHT
                                    )
                                }
                            }
                            else -> {
                                return@pointerInteropFilter false
                            }
                        }
                        // After a handle is grabbed, ancestors are asked not to intercept the
                        // following move events.
                        requestDisallowInterceptTouchEvent(true)
                        return@pointerInteropFilter true
                    }
                    // Every release or cancel ends any drag and clears the tested point, even if no
                    // handle was held.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        currentlyTestedPoint = null
                        scope.launch {
                            textSelectionDragChange.onDragChanged(
                                DragHandle.NONE
                            )
                        }
                        return@pointerInteropFilter true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Moves are ignored unless the state reports a handle as held.
                        if (!selectionState.isDragging) {
                            return@pointerInteropFilter false
                        }

                        // Page-space center line of the block at the dragged end, used as a
                        // fallback row when the shifted point hits no character.
                        val yCoordinate: Float
                        // the tested point is shifted away from the finger towards the dragged edge
                        val testPointOffset = when {
                            selectionState.isDraggingLeft -> {
                                yCoordinate = firstTextBlockRectPdf.center.y
                                // Example: with a 40px handle, dragging left tests a point 20px
                                // right of and 40px above the finger; dragging right uses 20px
                                // left.
                                Offset(testPointXOffsetFromTouch, -dragHandleSizePx)
                            }
                            selectionState.isDraggingRight -> {
                                yCoordinate = lastTextBlockRectPdf.center.y
                                Offset(-testPointXOffsetFromTouch, -dragHandleSizePx)
                            }
                            else -> return@pointerInteropFilter true
                        }

                        // Converted to page space because the text provider and the selection
                        // blocks both use page coordinates.
                        val testPoint = viewToPage.map(eventPoint + testPointOffset)
                        // This compares x only: true when the pointer moved left since the
                        // previous event. On the first move there is no previous position,
                        // so the current x is used and the result is false.
                        val movingLeft = eventPoint.x < (
                            if (previousPointerCoordinates.isSpecified) {
                                previousPointerCoordinates.x
                            } else {
                                eventPoint.x
                            }
                            )

                        currentlyTestedPoint = testPoint

                        // A result of -1 means no character was found at that point, as the checks
                        // below assume.
                        var charIndex = textProvider.getCharIndexAt(
                            selection.pageIndex,
                            testPoint.x,
                            testPoint.y
                        )
                        // Only y changes on the retry, so a finger that drifts above or below the
                        // text still follows x along the edge's line.
                        if (charIndex == -1) {
                            // we try to snap to the line of the dragged selection edge
                            charIndex = textProvider.getCharIndexAt(
                                selection.pageIndex,
                                testPoint.x,
                                yCoordinate
                            )
                        }
                        PdfLog.d("TextSelection", "Pointer at char index: $charIndex")
                        // When neither lookup hits a character, the event is consumed and the
                        // selection stays as it was.
                        if (charIndex == -1) {
                            return@pointerInteropFilter true
                        }
                        // A single line-break character under the point is never used as a
                        // selection edge; null text or text of another length falls through to
                        // normal handling.
                        if (textProvider.getPageText(selection.pageIndex, charIndex, 1)?.singleOrNull()?.let { it in "\r\n" } == true) {
                            return@pointerInteropFilter true
                        }
                        // Bounds of that one character in page space; if none come back the move
                        // is dropped.
                        val charBounds = textProvider.getPageTextRects(
                            selection.pageIndex,
                            charIndex,
                            1,
                            false
                        ).firstOrNull()
                            ?: return@pointerInteropFilter true

                        // pointing at the right half of a character selects past it
                        val charMiddleX = (charBounds.left + charBounds.right) / 2f
                        // Example: a character spanning x 10..20 has its middle at 15, so a test
                        // point at x 17 moves charIndex from n to n+1 and the edge lands after
                        // that character.
                        if (testPoint.x > charMiddleX) {
                            charIndex++
                        }

                        val start: Int
                        val end: Int
                        // The dragged end takes the new index and the other end is kept from the
                        // current selection; any handle other than LEFT is treated as the right
                        // end.
                        if (selectionState.draggedHandle == DragHandle.LEFT) {
                            start = charIndex
                            end = selection.end
                        } else {
                            start = selection.start
                            end = charIndex
                        }
                        // An empty range is never applied, so the selection keeps at least one
                        // character.
                        if (start == end) {
                            return@pointerInteropFilter true
                        }
                        // When the dragged end crosses the fixed end the pair is swapped: dragging
                        // the right handle to 3 while start is 10 gives start 10, end 3, stored as
                        // 3..10.
                        val invertSelection = start > end
                        val startIndex = if (invertSelection) end else start
                        val endIndex = if (invertSelection) start else end

                        // invert handle to be dragged when selection was inverted
                        if (invertSelection) {
                            val newDragHandle = selectionState.draggedHandle.flip()
                            // The handle is switched only when the horizontal direction agrees
                            // with the crossing; otherwise the event is consumed without changing
                            // handle or selection.
                            when {
                                // finger was over the right limit marker and it's now selecting text on the left
                                movingLeft && selectionState.isDraggingRight -> {
                                    scope.launch {
                                        textSelectionDragChange.onDragChanged(
                                            newDragHandle
                                        )
                                    }
                                }
                                // finger was over the left limit marker and now it's not
                                !movingLeft && selectionState.isDraggingLeft -> {
                                    scope.launch {
                                        textSelectionDragChange.onDragChanged(
                                            newDragHandle
                                        )
                                    }
                                }
                                else -> {
                                    return@pointerInteropFilter true
                                }
                            }
                        }

                        // setSelection is called from the remembered scope, the same way as the
                        // handle changes.
                        scope.launch {
                            PdfLog.d(
                                "TextSelection",
                                "selecting start: $startIndex, end: $endIndex"
                            )
                            selectionState.setSelection(
                                selection.pageIndex,
                                startIndex,
                                endIndex
                            )
                        }
                    }
                    else -> {
                        return@pointerInteropFilter false
                    }
                }
                // Down events return earlier; move events that reach this point are consumed.
                return@pointerInteropFilter true
            } finally {
                // Set in finally so every event, including those that return early, becomes the
                // previous point for the next direction test and for the magnifier.
                previousPointerCoordinates = eventPoint
            }
        }

    // Selection blocks are drawn behind the handle boxes; transforming the canvas by pageToView
    // lets each page-space rect be drawn as is.
    Box(modifier = modifier.drawBehind {
        // selection rects are in page coordinates
        withTransform({ transform(pageToView) }) {
            selection.textBlocks.forEach { selectionRect ->
                drawRect(
                    textSelectionBrush,
                    selectionRect.topLeft,
                    selectionRect.size
                )
            }
        }
    }) {
        if (!selectionState.isDraggingLeft) {
            // we render normal handle only if user is not using it at the time
            Box(
                modifier = Modifier
                    .size(dragHandleSize)
                    .offset {
                        // Handle positions are rounded to whole pixels because offset takes an
                        // IntOffset.
                        IntOffset(
                            leftHandlePosition.x.roundToInt(),
                            leftHandlePosition.y.roundToInt()
                        )
                    }
                    .background(LocalTextSelectionColors.current.handleColor, leftHandleShape)
            )
        }

        // Like the left handle, the right one is hidden while it is the handle being dragged.
        if (!selectionState.isDraggingRight) {
            Box(
                modifier = Modifier
                    .size(dragHandleSize)
                    .offset {
                        IntOffset(rightHandlePosition.x.roundToInt(), rightHandlePosition.y.roundToInt())
                    }
                    .background(LocalTextSelectionColors.current.handleColor, rightHandleShape)
            )
        }
    }
}

/**
 * Builds a magnifier over the text line at the dragged edge, working in zoomed screen pixels; with
 * no selection, or with a line taller than the magnifier, it returns a bare Modifier and shows no
 * magnifier.
 */
@OptIn(ExperimentalFoundationApi::class)
private fun Modifier.textSelectionMagnifier(
    position: Offset,
    selectionState: TextSelectionState,
    pageToView: Matrix,
    zoomState: ZoomState,
    testPointXOffsetFromTouch: Float,
    density: Density,
): Modifier {
    val selection = selectionState.selection ?: return Modifier
    // The block at the dragged end supplies the line height and the vertical center to magnify.
    val textRect = pageToView.map(
        if (selectionState.isDraggingLeft) {
            selection.textBlocks.first()
        } else {
            selection.textBlocks.last()
        }
    )
    val magnifierSize = DpSize(120.dp, 50.dp)
    // Line height as shown on screen: textRect is in unscaled view units, so it is multiplied by
    // the zoom scale before converting to dp.
    val textHeight = with(density) { (textRect.size.height * zoomState.scale).toDp() }
    // text taller than the magnifier is not magnified
    if (textHeight > magnifierSize.height) {
        return Modifier
    }
    // Example: a 25dp line gives zoom 50 / 25 = 2, so one line fills the 50dp magnifier height.
    val zoom = magnifierSize.height / textHeight
    // Half the height rounds the short ends fully.
    val cornerRadius = magnifierSize.height / 2
    val elevation = 4.dp
    // The source is centered on the same shifted x used for hit-testing and on the line's middle;
    // the magnifier is centered above the finger with its bottom edge on the line's top, both
    // scaled to screen pixels.
    return magnifier(
        sourceCenter = {
            Offset(
                position.x + if (selectionState.isDraggingLeft) testPointXOffsetFromTouch else -testPointXOffsetFromTouch,
                textRect.center.y
            ) * zoomState.scale
        },
        magnifierCenter = {
            Offset(
                position.x * zoomState.scale,
                textRect.top * zoomState.scale - (magnifierSize.height / 2).toPx()
            )
        },
        zoom = zoom,
        size = magnifierSize,
        cornerRadius = cornerRadius,
        elevation = elevation,
    )
}
