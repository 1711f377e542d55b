/*
 * Snaps the vertical offset back to zero at once, without animating.
 */
package com.pspdfkit.internal.ui.composables

internal suspend fun ZoomState.resetOffsetY() {
    _offsetY.snapTo(0f)
}
