/*
 * Converts between pixels, dp and sp using a Compose Density.
 */
package com.pspdfkit.internal.utilities

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/** Pixels to density-independent pixels at [density]. */
fun Float.pxToDp(density: Density): Dp = with(density) { this@pxToDp.toDp() }

/**
 * Int counterpart of the Float version; at density 2, 100 px gives 50 dp.
 */
fun Int.pxToDp(density: Density): Dp = with(density) { this@pxToDp.toDp() }

/**
 * The JVM name keeps this from clashing with the Float extension, which compiles to the same
 * static signature.
 */
@JvmName("pxToDpOf")
fun pxToDp(px: Float, density: Density): Dp = px.pxToDp(density)

/** Pixels to scaled pixels (text sizes) at [density], following the user's font scale. */
fun Float.pxToSp(density: Density): TextUnit = with(density) { this@pxToSp.toSp() }

@JvmName("pxToSpOf")
fun pxToSp(px: Float, density: Density): TextUnit = px.pxToSp(density)

/** Density-independent pixels to pixels at [density]. */
fun Dp.dpToPx(density: Density): Float = with(density) { this@dpToPx.toPx() }
