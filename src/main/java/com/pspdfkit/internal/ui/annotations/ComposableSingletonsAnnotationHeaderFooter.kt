package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas of the annotation header and footer: an indeterminate progress
 * indicator shown inside an animated visibility block.
 */
@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsAnnotationHeaderFooter {
    /**
     * Held in an object, so every use gets the same lambda instance rather than a new one per
     * recomposition.
     */
    internal val `lambda-1`: @Composable (AnimatedVisibilityScope.() -> Unit) = { CircularProgressIndicator() }
}
