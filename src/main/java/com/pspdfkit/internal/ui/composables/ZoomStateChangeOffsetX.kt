/*
 * Jumps the horizontal offset straight to the given value, without any animation.
 */
package com.pspdfkit.internal.ui.composables

internal suspend fun ZoomState.changeOffsetX(offsetX: Float) {
    this._offsetX.snapTo(offsetX)
}
