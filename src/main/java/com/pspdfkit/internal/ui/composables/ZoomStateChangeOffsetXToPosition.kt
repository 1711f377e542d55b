/*
 * Moves the horizontal offset to the position's x coordinate at once, without animating.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.ui.geometry.Offset

internal suspend fun ZoomState.changeOffsetXToPosition(position: Offset) {
    _offsetX.snapTo(position.x)
}
