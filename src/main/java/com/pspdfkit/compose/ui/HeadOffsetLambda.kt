/*
 * Positions the scrollbar head vertically, ignoring density and truncating the float offset, so
 * 12.9 becomes 12.
 */
package com.pspdfkit.compose.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

internal class HeadOffsetLambda(
    private val offsetY: MutableFloatState,
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        return IntOffset(0, offsetY.floatValue.toInt())
    }
}
