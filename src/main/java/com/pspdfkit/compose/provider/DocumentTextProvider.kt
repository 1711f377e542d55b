/*
 * Exposes page text by index span, area or touch point; TextRange ties a page span to its
 * rectangles, and the TextRange overload forwards to the index-based lookup.
 */
package com.pspdfkit.compose.provider

import android.graphics.RectF
import androidx.compose.ui.geometry.Rect

public interface DocumentTextProvider {
    public fun getPageText(pageIndex: Int): String?

    // Falls back to an empty string when there is no range or no text for it.
    public fun getPageText(textRange: TextRange?): String =
        textRange?.let { getPageText(it.pageIndex, it.start, it.length) } ?: ""
    public fun getPageText(pageIndex: Int, startIndex: Int, length: Int): String?
    public fun getPageText(pageIndex: Int, area: RectF): String?
    public fun getPageTextLength(pageIndex: Int): Int
    public fun getWordAtPoint(
        pageIndex: Int,
        x: Float,
        y: Float,
        tolerance: Float,
        snapToWord: Boolean = true,
    ): TextRange?
    public fun getCharIndexAt(pageIndex: Int, x: Float, y: Float): Int
    public fun getPageTextRects(pageIndex: Int, startIndex: Int, length: Int, mergeLines: Boolean = true): List<Rect>

    public data class TextRange(
        val pageIndex: Int,
        val start: Int,
        val length: Int,
        val textBlocks: List<Rect>,
    ) {
        // Exclusive end index: start 5 and length 3 give end 8.
        public val end: Int
            get() = start + length

        // A range counts as empty when it has no characters or no rectangles, even if its length
        // is nonzero.
        public val isEmpty: Boolean
            get() = length == 0 || textBlocks.isEmpty()
    }
}
