/*
 * Snaps the scale back to 1, the lowest value changeScale allows.
 */
package com.pspdfkit.internal.ui.composables

internal suspend fun ZoomState.resetScale() {
    _scale.snapTo(1f)
}
