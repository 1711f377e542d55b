package com.pspdfkit.compose.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize
import com.pspdfkit.internal.ui.composables.ZoomState
import g1.h_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Updates the scroll head offset and the horizontal offset of the zoom state for a horizontal drag delta.
 *
 * @param scope The coroutine scope used to launch coroutines.
 * @param offsetX The X scroll head offset, which represents the current scroll position.
 * @param foundation The IntSize of the PDF viewer.
 * @param zoomBounds The zoom bounds of the document.
 * @param zoomState The zoom state of the PDF viewer.
 */
private class ZoomDragLambda(
    private val scope: CoroutineScope,
    private val offsetX: MutableFloatState,
    private val foundation: State<IntSize>,
    private val zoomBounds: State<h_2>,
    private val zoomState: ZoomState
) : (Float) -> Unit {

    override fun invoke(dx: Float) = with(offsetX) {
        // Keeps the head within 0 and the viewer width; abs keeps the upper bound non-negative.
        value = (value + dx).coerceIn(0f, abs(foundation.value.width).toFloat())

        // Maps the head position linearly onto j to j + 2|j|, e.g. width 100, j -0.5, value 50
        // gives 0.
        val offset = zoomBounds.value.j() +
            (value * (abs(zoomBounds.value.j()) * 2 / foundation.value.width))

        scope.launch {
            zoomState.changeOffsetX(1 - offset)
        }
        // Explicit Unit, since launch would otherwise make the block return a Job.
        Unit
    }
}
