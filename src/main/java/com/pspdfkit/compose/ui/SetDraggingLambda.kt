package com.pspdfkit.compose.ui

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lambda that sets the value of the `isDragging` flag when invoked.
 *
 * @param isDragging The flag indicating whether dragging is currently in progress.
 */
internal class SetDraggingLambda(
    private val isDragging: MutableState<AtomicBoolean>
) : (Boolean) -> Unit {

    /**
     * Sets the held AtomicBoolean in place; the state's value is never reassigned, so no state
     * write occurs.
     */
    override fun invoke(dragging: Boolean) = isDragging.value.set(dragging)
}
