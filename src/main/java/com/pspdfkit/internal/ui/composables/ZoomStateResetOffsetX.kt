/*
 * Snaps the horizontal offset back to zero at once, without animating.
 */
package com.pspdfkit.internal.ui.composables

internal suspend fun ZoomState.resetOffsetX() {
    _offsetX.snapTo(0f)
}
