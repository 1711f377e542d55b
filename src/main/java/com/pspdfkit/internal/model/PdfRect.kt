/*
 * A mutable float rectangle with PDF-style orientation, compared by value.
 */
package com.pspdfkit.internal.model

import android.graphics.RectF

/**
 * A rectangle in PDF coordinates: origin at the bottom-left of the page, so top is greater than bottom, and
 * [height] is top minus bottom.
 */
class PdfRect(
    @JvmField var left: Float = 0f,
    @JvmField var top: Float = 0f,
    @JvmField var right: Float = 0f,
    @JvmField var bottom: Float = 0f,
) {
    /**
     * Copies the four fields as they are, without flipping: a RectF with top 700 and bottom 100
     * gives height 600.
     */
    constructor(rect: RectF) : this(rect.left, rect.top, rect.right, rect.bottom)

    fun set(left: Float, top: Float, right: Float, bottom: Float) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    fun width(): Float = right - left

    /**
     * Positive when top lies above bottom, the reverse of RectF's height, which is bottom minus
     * top.
     */
    fun height(): Float = top - bottom

    override fun equals(other: Any?): Boolean =
        other is PdfRect && left == other.left && top == other.top && right == other.right && bottom == other.bottom

    override fun hashCode(): Int = listOf(left, top, right, bottom).hashCode()

    override fun toString(): String = "PdfRect($left, $top, $right, $bottom)"
}
