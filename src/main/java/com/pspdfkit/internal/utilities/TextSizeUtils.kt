/*
 * Finds the largest text size at which a string fits a box, by binary search over sizes tried on a
 * copy of the given paint. fits checks one size in one of two ways. As a single line, it compares
 * the advance width and the font height with the box. As wrapped text, it builds a StaticLayout
 * and compares its height and widest line with the box. The search keeps a lower bound that fits
 * and narrows the range to a tenth of a point.
 */
package com.pspdfkit.internal.utilities

import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.pspdfkit.annotations.FreeTextAnnotation

/** The space between a free text's box and its text, in points: the border drawn inside the box. */
fun FreeTextAnnotation.getPadding(): Float = borderWidth

/**
 * The largest text size at which [text], set with [paint] (wrapped at [width] unless [singleLine]), fits into
 * [width] x [height]. Without [allowIncrease] the result stays at most the paint's size, without [allowDecrease] at
 * least that.
 */
fun calculateFittedTextSize(
    text: String,
    paint: Paint,
    width: Float,
    height: Float,
    allowIncrease: Boolean,
    allowDecrease: Boolean,
    singleLine: Boolean,
): Float {
    val current = paint.textSize
    // An empty box fits nothing, so the result is the smallest size when shrinking is allowed and
    // the current size otherwise.
    if (width <= 0f || height <= 0f) return if (allowDecrease) MIN_TEXT_SIZE else current
    // A copy, so the caller's paint keeps its size while sizes are tried.
    val measuring = TextPaint(paint)
    fun fits(size: Float): Boolean {
        measuring.textSize = size
        if (singleLine) {
            val metrics = measuring.fontMetrics
            return measuring.measureText(text) <= width && metrics.descent - metrics.ascent <= height
        }
        // StaticLayout needs a positive width, so a box under one pixel wide wraps at one.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, measuring, width.toInt().coerceAtLeast(1))
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setIncludePad(false)
            .build()
        // A word wider than the box does not fit at any wrap.
        val widest = (0 until layout.lineCount).maxOfOrNull { layout.getLineWidth(it) } ?: 0f
        return layout.height <= height && widest <= width
    }
    var low = if (allowDecrease) MIN_TEXT_SIZE else current
    // When growing, the upper bound is the larger of the current size and the box height: a size
    // of 12 in a box 40 high searches up to 40.
    var high = if (allowIncrease) kotlin.math.max(current, height) else current
    // When even the lower bound does not fit, it is returned as the best available size.
    if (!fits(low)) return low
    // Halve the range until it is narrower than a tenth of a point.
    while (high - low > 0.1f) {
        val middle = (low + high) / 2
        if (fits(middle)) low = middle else high = middle
    }
    // Searching from 1 to 40 takes nine halvings to get below 0.1 (39 / 512 is about 0.08), and
    // the fitting lower bound is returned.
    return low
}

private const val MIN_TEXT_SIZE = 1f
