/*
 * coroutineScope suspends until every coroutine started in it has finished, so this returns only
 * after the work that changeScale starts with a default tween is done.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.coroutineScope

/**
 * Animates the scale to [targetScale] around [position] and returns when the animations are done.
 */
internal suspend fun ZoomState.toggleScale(targetScale: Float, position: Offset) {
    coroutineScope { changeScale(this@toggleScale, targetScale, position, tween()) }
}
