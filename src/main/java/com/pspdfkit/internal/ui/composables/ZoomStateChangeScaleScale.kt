/*
 * Animates only the scale; changeScale runs it beside both offset animations and returns its job.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.animation.core.AnimationSpec

internal suspend fun ZoomState.changeScaleScale(newScale: Float, animationSpec: AnimationSpec<Float>) {
    _scale.animateTo(newScale, animationSpec)
}
