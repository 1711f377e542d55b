/*
 * Records each drag start or stop by setting the flag inside the held AtomicBoolean.
 */
package com.pspdfkit.compose.ui

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean

internal class DraggingLambda(
    private val isDragging: MutableState<AtomicBoolean>,
) : (Boolean) -> Unit {
    override fun invoke(dragging: Boolean) {
        isDragging.value.set(dragging)
    }
}
