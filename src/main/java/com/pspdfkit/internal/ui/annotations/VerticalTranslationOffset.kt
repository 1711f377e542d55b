package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

/**
 * Returns an [IntOffset] with 0 offset on the x axis and the provided verticalTranslation
 * on the y axis.
 */
internal class VerticalTranslationOffset(val verticalTranslation: State<Int>) : (Density) -> IntOffset {

    override fun invoke(density: Density): IntOffset {
        // The State is read on every call, so the offset follows verticalTranslation as it
        // changes. Density has no effect on it.
        return IntOffset(0, y = verticalTranslation.value)
    }
}
