package com.pspdfkit.compose.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.internal.ui.composables.changeOffsetX
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Updates the scroll head offset and the horizontal offset of the zoom state for a horizontal drag delta.
 *
 * @param scope The coroutine scope used to launch coroutines.
 * @param offsetX The X scroll head offset, which represents the current scroll position.
 * @param trackSize The size of the area the scroll head moves in.
 * @param zoomBounds The zoom bounds of the document.
 * @param zoomState The zoom state of the PDF viewer.
 */
internal class ZoomDragLambda(
    private val scope: CoroutineScope,
    private val offsetX: MutableFloatState,
    private val trackSize: State<IntSize>,
    private val zoomBounds: State<Rect>,
    private val zoomState: ZoomState
) : (Float) -> Unit {

    override fun invoke(dx: Float) = with(offsetX) {
        // Keeps the head within 0 and the viewer width; abs keeps the upper bound non-negative.
        value = (value + dx).coerceIn(0f, abs(trackSize.value.width).toFloat())

        // Maps the head position linearly onto left to left + 2|left|, e.g. width 100, left -0.5, value 50
        // gives 0.
        val offset = zoomBounds.value.left +
            (value * (abs(zoomBounds.value.left) * 2 / trackSize.value.width))

        scope.launch {
            zoomState.changeOffsetX(-offset)
        }
        // Explicit Unit, since launch would otherwise make the block return a Job.
        Unit
    }
}
