/*
 * Answers text queries for the compose viewer by delegating to PdfDocument, and adds word lookup
 * on top. getWordAtPoint measures the distance from the point to every non-whitespace character's
 * box and picks the nearest one within tolerance. With snapToWord it widens that character to its
 * word. The resulting range carries its rects, turned into compose Rects with the same numbers.
 */
package com.pspdfkit.compose.provider

import android.graphics.RectF
import androidx.compose.ui.geometry.Rect
import com.pspdfkit.document.PdfDocument
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * [DocumentTextProvider] over the page text of a [PdfDocument]. Rects are in PDF points with the
 * origin at the bottom-left of the page, so a rect's top is greater than its bottom.
 */
internal class PdfDocumentTextProvider(private val document: PdfDocument) : DocumentTextProvider {

    override fun getPageText(pageIndex: Int): String? = document.getPageText(pageIndex)

    override fun getPageText(pageIndex: Int, startIndex: Int, length: Int): String? =
        document.getPageText(pageIndex, startIndex, length)

    override fun getPageText(pageIndex: Int, area: RectF): String? = document.getPageText(pageIndex, area)

    override fun getPageTextLength(pageIndex: Int): Int = document.getPageTextLength(pageIndex)

    /**
     * The word (with [snapToWord], else the character) under the point or, failing that, nearest to
     * it within [tolerance] points.
     */
    override fun getWordAtPoint(
        pageIndex: Int,
        x: Float,
        y: Float,
        tolerance: Float,
        snapToWord: Boolean,
    ): DocumentTextProvider.TextRange? {
        val text = document.getPageText(pageIndex)
        // One box per character, with lines kept apart, so boxes[i] belongs to text[i].
        val boxes = document.getPageTextRects(pageIndex, 0, text.length, mergeLines = false)
        // Distance from the point to the box, zero inside it. Taking min and max of top and bottom
        // makes it work whichever of the two is larger. For a box with left 10, right 20, bottom
        // 100, top 110 and the point (25, 114): dx is 5, dy is 4, and the distance is √41 ≈ 6.4.
        fun distance(i: Int) = boxes[i].let {
            hypot(
                max(0f, max(it.left - x, x - it.right)),
                max(0f, max(min(it.top, it.bottom) - y, y - max(it.top, it.bottom))),
            )
        }
        // The nearest box wins and ties go to the earlier index. Whitespace is never picked, so an
        // empty page or one of only whitespace gives null. A nearest character beyond tolerance
        // also gives null.
        val index = text.indices.filter { !text[it].isWhitespace() }.minByOrNull(::distance)
            ?.takeIf { distance(it) <= tolerance } ?: return null
        var start = index
        var end = index + 1
        // Walks out to the nearest whitespace on each side. In "a big dog", a hit on 'i' at index
        // 3 gives start 2 and end 5, so length 3.
        if (snapToWord) {
            while (start > 0 && !text[start - 1].isWhitespace()) start--
            while (end < text.length && !text[end].isWhitespace()) end++
        }
        // The rects are fetched again for just the chosen range.
        return DocumentTextProvider.TextRange(pageIndex, start, end - start, getPageTextRects(pageIndex, start, end - start))
    }

    override fun getCharIndexAt(pageIndex: Int, x: Float, y: Float): Int = document.getCharIndexAt(pageIndex, x, y)

    override fun getPageTextRects(pageIndex: Int, startIndex: Int, length: Int, mergeLines: Boolean): List<Rect> =
        document.getPageTextRects(pageIndex, startIndex, length, mergeLines).map { Rect(it.left, it.top, it.right, it.bottom) }
}
