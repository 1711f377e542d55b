package com.pspdfkit.internal.utilities

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/** Converts a length in pixels to [Dp] at [density]. */
internal fun Float.pxToDp(density: Density): Dp = with(density) { this@pxToDp.toDp() }
