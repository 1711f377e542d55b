/*
 * Jumps the vertical offset straight to the given value, without any animation.
 */
package com.pspdfkit.internal.ui.composables

internal suspend fun ZoomState.changeOffsetY(offsetY: Float) {
    this._offsetY.snapTo(offsetY)
}
