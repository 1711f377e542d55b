package com.pspdfkit.internal.ui.composables

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Changes the scale of [ZoomState].
 *
 * @param zoomState the [ZoomState] to change.
 * @param targetScale the target scale value, clamped between 1 and the maximum scale.
 * @param position the position where the scaling is about to happen.
 * @param animationSpec the animation spec to use for animations.
 *
 * @return The [Job] animating the scale.
 */
internal fun CoroutineScope.changeScale(
    zoomState: ZoomState,
    targetScale: Float,
    position: Offset,
    animationSpec: AnimationSpec<Float>,
): Job {
    // Out-of-range targets are pulled in, for example 0.5 becomes 1.
    val newScale = targetScale.coerceIn(1f, zoomState.maxScale)
    val newOffset = zoomState.calculateNewOffset(newScale, position, Offset.Zero)
    val newBounds = zoomState.calculateNewBounds(newScale)

    // Clamped into the new bounds so each axis settles inside its limits.
    val newOffsetX = newOffset.x.coerceIn(newBounds.left, newBounds.right)
    launch {
        zoomState.changeScaleOffsetX(newOffsetX, animationSpec, newBounds)
    }

    val newOffsetY = newOffset.y.coerceIn(newBounds.top, newBounds.bottom)
    launch {
        zoomState.changeScaleOffsetY(newOffsetY, animationSpec, newBounds)
    }

    // All three animations run concurrently; only the scale job is returned, so cancelling it
    // leaves offsets animating.
    return launch {
        zoomState.changeScaleScale(newScale, animationSpec)
    }
}
