/*
 * Launches a zoom toggle around the tap offset: exactly 1x zooms to 2.5x, and any other scale
 * returns to 1x.
 */
package com.pspdfkit.compose.ui

import androidx.compose.ui.geometry.Offset
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.internal.ui.composables.toggleScale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Toggles the zoom scale between 1x and 2.5x around the given point.
 */
class ZoomTapHandler(
    private val scope: CoroutineScope,
    private val zoomState: ZoomState,
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        scope.launch {
            // The exact comparison means a scale such as 1.2 zooms back to 1, not in to 2.5.
            val targetScale = if (zoomState.scale == 1f) 2.5f else 1f
            zoomState.toggleScale(targetScale, offset)
        }
    }
}
