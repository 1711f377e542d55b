package com.pspdfkit.internal.ui.composables

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.ui.geometry.Rect

internal suspend fun ZoomState.changeScaleOffsetY(y: Float, animationSpec: AnimationSpec<Float>, newBounds: Rect) {
    // Removing bounds to allow animation outside of them.
    _offsetY.updateBounds(lowerBound = null, upperBound = null)
    // Suspends until the animation ends; the new vertical limits apply only afterwards.
    _offsetY.animateTo(y, animationSpec)
    // After the animation, updating bounds with the new ones calculated from the new scale.
    _offsetY.updateBounds(newBounds.top, newBounds.bottom)
}
