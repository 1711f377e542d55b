/*
 * Turns a vertical drag delta into a clamped scrollbar head position. It then maps that position
 * onto a vertical zoom offset, which is applied in a launched coroutine.
 */
package com.pspdfkit.compose.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.internal.ui.composables.changeOffsetY
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

internal class DragLambda(
    private val scope: CoroutineScope,
    private val offsetY: MutableFloatState,
    private val trackSize: State<IntSize>,
    private val zoomBounds: State<Rect>,
    private val zoomState: ZoomState,
) : (Float) -> Unit {
    override fun invoke(delta: Float) {
        // The head stays between 0 and the track height, so a drag past either end stops at that
        // end.
        offsetY.floatValue = (offsetY.floatValue + delta).coerceIn(
            0f,
            abs(trackSize.value.height).toFloat(),
        )
        val headPosition = offsetY.floatValue
        val top = zoomBounds.value.top
        // Scales the head position onto twice the magnitude of top, e.g. 500 × (0.5 × 2 / 1000) =
        // 0.5.
        val scaledHeadPosition = headPosition * (abs(top) * 2 / trackSize.value.height)
        // The scroll position is mapped inversely onto the zoom offset.
        scope.launch {
            // For example, with top = -500, a head at 0 gives offset 500, and a head at the track
            // bottom gives -(-500 + 1000) = -500.
            zoomState.changeOffsetY(-(top + scaledHeadPosition))
        }
    }
}
