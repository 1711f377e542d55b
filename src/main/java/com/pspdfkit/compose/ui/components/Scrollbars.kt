/*
 * Draws drag-able scrollbar thumbs inside a parent Box and reports drags back to the caller
 * without moving anything itself. HorizontalScrollbar and VerticalScrollbar place a full-width or
 * full-height track at an alignment in the parent, then wrap the caller's thumb content in a box
 * that detects drags on one axis. Drag start, end and cancel are sent through isDragging, and each
 * movement step is sent as a pixel delta through onDrag. The caller must apply that delta, for
 * example as an offset in the modifier it passes in. DefaultScrollbarHead is a ready-made thumb.
 */
package com.pspdfkit.compose.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

@Composable
public fun DefaultScrollbarHead(
    /**
     * If this value is true, vertical value will be drawn otherwise horizontal
     */
    isVertical: Boolean = true,
) {
    // Padding comes before background, so the grey rounded fill sits 4dp inside the box and leaves
    // a clear margin around it.
    Box(
        modifier = Modifier
            .padding(4.dp)
            .background(
                Color.Black.copy(alpha = 0.3f),
                RoundedCornerShape(12.dp)
            )
            .then(
                if (isVertical) {
                    // A vertical thumb is 12dp wide and 100dp long, and the horizontal one swaps
                    // these sizes.
                    Modifier
                        .height(100.dp)
                        .width(12.dp)
                } else {
                    Modifier
                        .height(12.dp)
                        .width(100.dp)
                }
            )
    )
}

@Composable
public fun BoxScope.HorizontalScrollbar(
    modifier: Modifier,
    alignment: Alignment = Alignment.BottomCenter,
    isDragging: (Boolean) -> Unit,
    onDrag: (delta: Float) -> Unit,
    scrollBarHead: @Composable () -> Unit,
) {
    // The outer box spans the parent's width and is placed with BoxScope.align, so the thumb can
    // move along the whole width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .align(alignment)
    ) {
        // The caller's modifier comes first in the chain, so its size or offset also moves the
        // drag-detection area.
        Box(
            modifier = modifier
                .zIndex(100f)
                .pointerInput(Unit) {
                    // isDragging(true) on start is matched by isDragging(false) on both end and
                    // cancel, so the caller is told whenever a drag stops. dragAmount is in pixels
                    // and is positive toward the right.
                    detectHorizontalDragGestures(
                        onDragStart = {
                            isDragging(true)
                        },
                        onDragEnd = { isDragging(false) },
                        onDragCancel = { isDragging(false) },
                        onHorizontalDrag = { _, dragAmount -> onDrag(dragAmount) }
                    )
                }
        ) {
            scrollBarHead()
        }
    }
}

@Composable
public fun BoxScope.VerticalScrollbar(
    modifier: Modifier,
    alignment: Alignment = Alignment.CenterEnd,
    isDragging: (Boolean) -> Unit,
    onDrag: (delta: Float) -> Unit,
    scrollBarHead: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .align(alignment)
    ) {
        Box(
            modifier = modifier
                .zIndex(100f)
                .pointerInput(Unit) {
                    // Here dragAmount is the vertical pixel change, and it is positive when
                    // dragging downward.
                    detectVerticalDragGestures(
                        onDragStart = {
                            isDragging(true)
                        },
                        onDragEnd = { isDragging(false) },
                        onDragCancel = { isDragging(false) },
                        onVerticalDrag = { _, dragAmount -> onDrag(dragAmount) }
                    )
                }
        ) {
            scrollBarHead()
        }
    }
}
