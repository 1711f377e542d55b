package com.pspdfkit.compose.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

/**
 * A lambda that calculates the offset of the scroll head from the horizontal offset state.
 */
internal class OffsetLambda(
    private val offsetX: MutableFloatState
) : (Density) -> IntOffset {

    /**
     * Truncates the float offset toward zero; the head moves only horizontally, so y is always 0.
     */
    override fun invoke(density: Density): IntOffset = IntOffset(
        x = offsetX.value.toInt(),
        y = 0
    )
}
