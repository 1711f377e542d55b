/*
 * Adjusts RectF edges in place for the drawing code.
 */
package com.pspdfkit.internal.utilities

import android.graphics.RectF

/** Rectangle helpers of the drawing code. */
object DrawingUtils {
    /** Moves each edge of [rect] by the value of the same edge of [offsets]. */
    @JvmStatic
    fun offsetRectBy(rect: RectF, offsets: RectF) {
        // Offsets are added, not subtracted: (0, 0, 10, 10) with (1, 1, -1, -1) becomes (1, 1, 9,
        // 9).
        rect.set(rect.left + offsets.left, rect.top + offsets.top, rect.right + offsets.right, rect.bottom + offsets.bottom)
    }
}

/** Swaps top and bottom, turning a view rectangle (top above bottom on screen) into PDF orientation (top greater than bottom) and back. */
fun RectF.flipVertical() {
    // Flipping twice restores the rectangle.
    val oldTop = top
    top = bottom
    bottom = oldTop
}
