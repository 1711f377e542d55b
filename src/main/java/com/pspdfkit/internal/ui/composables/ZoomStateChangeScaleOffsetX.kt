package com.pspdfkit.internal.ui.composables

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.ui.geometry.Rect

/**
 * Animates the X offset of [ZoomState] to [x], then applies the horizontal limits of [newBounds].
 */
internal suspend fun ZoomState.changeScaleOffsetX(x: Float, animationSpec: AnimationSpec<Float>, newBounds: Rect) {
    // Removing bounds to allow animation outside of them.
    _offsetX.updateBounds(lowerBound = null, upperBound = null)
    // Suspends until the animation ends, so the new limits apply only afterwards.
    _offsetX.animateTo(x, animationSpec)
    // After the animation, updating bounds with the new ones calculated from the new scale.
    _offsetX.updateBounds(newBounds.left, newBounds.right)
}
