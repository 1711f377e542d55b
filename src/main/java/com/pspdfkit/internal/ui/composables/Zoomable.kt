/*
 * Adds pinch-zoom and panning to a composable. The size change callback feeds the layout size to
 * ZoomState, the pointer input turns gestures into applyGesture steps, and the graphics layer
 * draws the content at the state's scale and offsets. The graphics layer's default transform
 * origin is the layout centre, which matches the centre used by ZoomState's offset maths.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.toSize
import kotlin.math.abs
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Pinch to zoom and pan the content with [zoomState]. A one-finger pan that [scrollGesturePropagation]
 * leaves to the parents (at the content's edge, or while not zoomed) is not consumed, so a pager or
 * list around the content scrolls.
 */
internal fun Modifier.zoomable(
    zoomState: ZoomState,
    scrollGesturePropagation: ScrollGesturePropagation = ScrollGesturePropagation.ContentEdge,
): Modifier = this
    .onSizeChanged { zoomState.layoutSize = it.toSize() }
    .pointerInput(zoomState, scrollGesturePropagation) {
        coroutineScope {
            awaitEachGesture {
                // requireUnconsumed = false lets a gesture start even when a child has already
                // used the down event.
                awaitFirstDown(requireUnconsumed = false)
                var zoom = 1f
                var pan = Offset.Zero
                var pastTouchSlop = false
                do {
                    val event = awaitPointerEvent()
                    // A child (text selection handle, list, scrollbar) took the gesture.
                    if (event.changes.any { it.isConsumed }) break
                    val zoomChange = event.calculateZoom()
                    val panChange = event.calculatePan()
                    // Until touch slop is passed, zoom and pan accumulate: a total zoom of 1.1
                    // over a 100 px centroid size counts as 10 px of movement.
                    if (!pastTouchSlop) {
                        zoom *= zoomChange
                        pan += panChange
                        val centroidSize = event.calculateCentroidSize(useCurrent = false)
                        pastTouchSlop = abs(1 - zoom) * centroidSize > viewConfiguration.touchSlop ||
                            pan.getDistance() > viewConfiguration.touchSlop
                    }
                    val multiTouch = event.changes.count { it.pressed } > 1
                    // Two or more fingers are always taken. One finger is taken only when takesPan
                    // says the content moves, so other pans stay unconsumed for scrolling parents.
                    if (pastTouchSlop && (multiTouch || zoomState.takesPan(panChange, scrollGesturePropagation))) {
                        val centroid = event.calculateCentroid(useCurrent = false)
                        // Started undispatched, so the step runs at once, before the next pointer
                        // event is awaited.
                        launch(start = CoroutineStart.UNDISPATCHED) {
                            zoomState.applyGesture(centroid, zoomChange, panChange)
                        }
                        // Consuming the moved changes keeps parents from scrolling with the same
                        // movement.
                        event.changes.forEach { if (it.positionChanged()) it.consume() }
                    }
                } while (event.changes.any { it.pressed })
            }
        }
    }
    .graphicsLayer {
        scaleX = zoomState.scale
        scaleY = zoomState.scale
        translationX = zoomState.offsetX
        translationY = zoomState.offsetY
    }
