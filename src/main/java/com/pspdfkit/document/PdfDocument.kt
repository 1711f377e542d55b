/*
 * Declares what an open document offers: page sizes and labels, rendering, text access, permission
 * checks, annotation, bookmark and embedded-file providers, and saving. The text methods address
 * characters of a page by index: getPageTextLength bounds the indexes, getCharIndexAt maps a point
 * to one, and the range overloads of getPageText and getPageTextRects take a start and a length.
 * Rendering can be tiled. Drawing the right half of a page rendered at 2000 x 2600 into a 1000 x
 * 2600 bitmap takes pageWidth 2000, pageHeight 2600 and regionX 1000. wasModified tells whether
 * saveIfModified has anything to write.
 */
package com.pspdfkit.document

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.bookmarks.BookmarkProvider
import com.pspdfkit.document.files.EmbeddedFilesProvider
import com.pspdfkit.utils.Size

/**
 * An open PDF document. Page indexes start at 0; sizes, boxes and points are in PDF points with the origin at the
 * bottom-left of the page, so a box's top is greater than its bottom.
 */
interface PdfDocument {
    /** Identifies the document while it is open, e.g. as a cache key. */
    val uid: String

    /** Where the document was opened from; null for a document built in memory. */
    val documentUri: Uri?

    val pageCount: Int

    /** The title from the metadata, or null when the document has none. */
    val title: String?

    val metadata: DocumentMetadata

    /**
     * The only writable property here; its values are the constants of PageBinding.
     */
    var pageBinding: PageBinding

    val annotationProvider: AnnotationProvider

    val bookmarkProvider: BookmarkProvider

    /**
     * Lists the document's embedded files, off the calling thread.
     */
    val embeddedFilesProvider: EmbeddedFilesProvider

    /**
     * Width and height in PDF points; a US Letter page gives 612 x 792.
     */
    fun getPageSize(pageIndex: Int): Size

    /** The page's label from the document's page labels, or null when it has none. */
    fun getPageLabel(pageIndex: Int): String?

    fun hasPermission(permission: DocumentPermissions): Boolean

    /**
     * Draws the page, scaled to [pageWidth] x [pageHeight] pixels, into [bitmap]; the bitmap receives the region of
     * that page image whose top-left corner is at ([regionX], [regionY]). Without [renderText] the page's own text is
     * left out (content editing draws it).
     */
    fun renderPage(
        pageIndex: Int,
        bitmap: Bitmap,
        pageWidth: Int = bitmap.width,
        pageHeight: Int = bitmap.height,
        regionX: Int = 0,
        regionY: Int = 0,
        renderText: Boolean = true,
    )

    /** The page text: words split by spaces, lines split by '\n'. */
    fun getPageText(pageIndex: Int): String

    /**
     * Returns length characters from startIndex, counted as getPageTextLength counts them.
     */
    fun getPageText(pageIndex: Int, startIndex: Int, length: Int): String

    /** The text of the characters whose boxes intersect [area]. */
    fun getPageText(pageIndex: Int, area: RectF): String

    /**
     * Number of characters on the page; valid start indexes for the range overloads run from 0 to
     * this value minus 1.
     */
    fun getPageTextLength(pageIndex: Int): Int

    /** The index of the character whose box holds the point, or -1. */
    fun getCharIndexAt(pageIndex: Int, x: Float, y: Float): Int

    /** The boxes of the characters of the range, or with [mergeLines] one box per line. */
    fun getPageTextRects(pageIndex: Int, startIndex: Int, length: Int, mergeLines: Boolean = true): List<RectF>

    /**
     * The boxes of the text inside [area]: with [onlyFullWords] whole words only, a word counting as inside when its
     * box intersects the area; with [mergeLines] one box per line, else one per character.
     */
    fun getPageTextRects(pageIndex: Int, area: RectF, onlyFullWords: Boolean, mergeLines: Boolean): List<RectF>

    /** True when something changed since the document was opened or last saved. */
    fun wasModified(): Boolean

    /** Saves back to [documentUri] if something changed; true when it saved. */
    fun saveIfModified(options: DocumentSaveOptions = DocumentSaveOptions()): Boolean

    /** Saves to a file. */
    fun save(path: String, options: DocumentSaveOptions = DocumentSaveOptions())
}
