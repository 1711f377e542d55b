/*
 * Moves the vertical offset to the position's y coordinate at once, without animating.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.ui.geometry.Offset

internal suspend fun ZoomState.changeOffsetYToPosition(position: Offset) {
    _offsetY.snapTo(position.y)
}
