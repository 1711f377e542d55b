/*
 * Implements the public document API over the engine's native document. Page data and rendering
 * are read straight from the engine, and text queries are built on the engine's character boxes.
 * Saving goes through a memory buffer to a file or a content URI. The metadata and the providers
 * are created once with the object and share its native document. Text lookups fetch the page text
 * and boxes again on every call; nothing is cached.
 */
package com.pspdfkit.internal.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.bookmarks.BookmarkProvider
import com.pspdfkit.document.DocumentMetadata
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PageBinding
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.files.EmbeddedFilesProvider
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.forms.JavaScriptProvider
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Scheduler
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.UUID

/**
 * The document over the engine's [nativeDocument]. It is read-only when it has no [documentUri] to save back to.
 */
class InternalPdfDocument(
    val nativeDocument: NativeDocument,
    override val documentUri: Uri?,
    private val context: Context,
) : PdfDocument {

    /**
     * Random for each object, so two objects over the same native document have different uids.
     */
    override val uid: String = UUID.randomUUID().toString()

    val isReadOnly: Boolean
        get() = documentUri == null

    override val pageCount: Int
        get() = nativeDocument.pageCount

    override val metadata: DocumentMetadata = DocumentMetadata(nativeDocument)

    /**
     * A blank stored title counts as none: "  " gives null.
     */
    override val title: String?
        get() = metadata.title?.takeIf { it.isNotBlank() }

    /**
     * Stored in the engine as a reading direction string: "L2R" is LEFT_EDGE, "R2L" is RIGHT_EDGE,
     * and any other value, or none, reads as UNKNOWN; setting UNKNOWN stores null.
     */
    override var pageBinding: PageBinding
        get() = when (nativeDocument.readingDirection) {
            "L2R" -> PageBinding.LEFT_EDGE
            "R2L" -> PageBinding.RIGHT_EDGE
            else -> PageBinding.UNKNOWN
        }
        set(value) {
            nativeDocument.readingDirection = when (value) {
                PageBinding.LEFT_EDGE -> "L2R"
                PageBinding.RIGHT_EDGE -> "R2L"
                PageBinding.UNKNOWN -> null
            }
        }

    override val annotationProvider: AnnotationProvider = AnnotationProvider(this)

    override val bookmarkProvider: BookmarkProvider = BookmarkProvider(nativeDocument)

    override val embeddedFilesProvider: EmbeddedFilesProvider = EmbeddedFilesProvider(nativeDocument)

    val javaScriptProvider: JavaScriptProvider = JavaScriptProvider()

    /** One thread per document, so changes to its annotations and form values run one after another. */
    private val metadataScheduler by lazy { Modules.getThreading().getNewPriorityScheduler("pspdfkit-metadata", 1) }

    /** The document's metadata thread, its waiting work started by [priority], highest first. */
    fun getMetadataScheduler(priority: Int): Scheduler = metadataScheduler.priority(priority)

    override fun getPageSize(pageIndex: Int): Size = nativeDocument.getPageSize(pageIndex)

    override fun getPageLabel(pageIndex: Int): String? = nativeDocument.getPageLabel(pageIndex)

    override fun hasPermission(permission: DocumentPermissions): Boolean = permission in nativeDocument.permissions

    override fun renderPage(pageIndex: Int, bitmap: Bitmap, pageWidth: Int, pageHeight: Int, regionX: Int, regionY: Int, renderText: Boolean) {
        // The engine returns an int array that setPixels copies with a stride of one bitmap row,
        // so it must hold bitmap.width × bitmap.height pixels.
        val pixels = nativeDocument.renderPage(pageIndex, pageWidth, pageHeight, regionX, regionY, bitmap.width, bitmap.height, renderText)
        bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    override fun getPageText(pageIndex: Int): String = nativeDocument.getText(pageIndex)

    override fun getPageText(pageIndex: Int, startIndex: Int, length: Int): String {
        val text = getPageText(pageIndex)
        // Both ends are clamped to the text: on a 10-character page, start 8 with length 5 gives
        // the last 2 characters, and a negative start begins at 0.
        val start = startIndex.coerceIn(0, text.length)
        return text.substring(start, (startIndex + length).coerceIn(start, text.length))
    }

    override fun getPageText(pageIndex: Int, area: RectF): String {
        val text = getPageText(pageIndex)
        return charsIn(pageIndex, area).joinToString("") { text[it].toString() }
    }

    override fun getPageTextLength(pageIndex: Int): Int = getPageText(pageIndex).length

    /**
     * The first box in text order that contains the point, edges included, wins, and -1 comes back
     * when none does; top and bottom are compared in either order because either one may be the
     * larger.
     */
    override fun getCharIndexAt(pageIndex: Int, x: Float, y: Float): Int =
        charBoxes(pageIndex).indexOfFirst { x >= it.left && x <= it.right && y >= minOf(it.top, it.bottom) && y <= maxOf(it.top, it.bottom) }

    override fun getPageTextRects(pageIndex: Int, startIndex: Int, length: Int, mergeLines: Boolean): List<RectF> {
        val range = nativeDocument.getTextRange(pageIndex, startIndex, length)
        return if (mergeLines) range.markupRects else range.rects
    }

    override fun getPageTextRects(pageIndex: Int, area: RectF, onlyFullWords: Boolean, mergeLines: Boolean): List<RectF> {
        val text = getPageText(pageIndex)
        // A sorted set keeps the indexes unique and in order, which the run splitting below relies
        // on.
        val selected = charsIn(pageIndex, area).toSortedSet()
        if (onlyFullWords) {
            // A word touched by the area is taken whole.
            for (index in selected.toList()) {
                // Walks out to the word's ends, stopping at whitespace or at the ends of the text:
                // in "ab cd" with index 4 selected, start moves back to 3 and end stays at 4. The
                // loop runs over a copy because indexes are added to the set during it.
                var start = index
                while (start > 0 && !text[start - 1].isWhitespace()) start--
                var end = index
                while (end < text.length - 1 && !text[end + 1].isWhitespace()) end++
                (start..end).forEach { selected.add(it) }
            }
        }
        // Each run of consecutive characters is one range.
        val result = ArrayList<RectF>()
        var runStart = -1
        var previous = -2
        // Int.MAX_VALUE is appended after the sorted indexes so the last run is flushed too: {3,
        // 4, 5, 9} gives a run at 3 of length 3 and one at 9 of length 1. previous starts at -2,
        // so the first index opens a run without emitting one, and an empty selection gives an
        // empty list.
        for (index in selected + Int.MAX_VALUE) {
            if (index != previous + 1) {
                if (runStart >= 0) result.addAll(getPageTextRects(pageIndex, runStart, previous - runStart + 1, mergeLines))
                runStart = index
            }
            previous = index
        }
        return result
    }

    /** The indexes of the non-blank characters whose boxes intersect [area]. */
    private fun charsIn(pageIndex: Int, area: RectF): List<Int> {
        val text = getPageText(pageIndex)
        // The area is normalized first, so it may be given with its top above or below its bottom.
        val left = minOf(area.left, area.right)
        val right = maxOf(area.left, area.right)
        val bottom = minOf(area.top, area.bottom)
        val top = maxOf(area.top, area.bottom)
        // Each box is paired with the character at the same index, and a box counts when it
        // overlaps the area at all, edges included.
        return charBoxes(pageIndex).withIndex().filter { (index, box) ->
            !text[index].isWhitespace() && box.left <= right && box.right >= left && minOf(box.top, box.bottom) <= top && maxOf(box.top, box.bottom) >= bottom
        }.map { it.index }
    }

    /**
     * Asks for the boxes of the whole page text; getPageTextLength fetches the text again just for
     * its length.
     */
    private fun charBoxes(pageIndex: Int): List<RectF> = nativeDocument.getTextRange(pageIndex, 0, getPageTextLength(pageIndex)).rects

    override fun wasModified(): Boolean = nativeDocument.hasUnsavedChanges

    override fun saveIfModified(options: DocumentSaveOptions): Boolean {
        // When the engine reports no unsaved changes, nothing is written and false is returned.
        if (!wasModified()) return false
        // A read-only document throws here, but only once it has changes.
        val uri = documentUri ?: throw PSPDFKitException("The document was not opened from a file, so it can only be saved to a path.")
        write(options) {
            // A URI without a scheme, or with the file scheme, is written by its path; any other
            // URI goes through the content resolver, opened in "wt" mode so the old content is
            // truncated.
            if (uri.scheme == null || uri.scheme == "file") File(requireNotNull(uri.path)).outputStream() else context.contentResolver.openOutputStream(uri, "wt")
        }
        return true
    }

    override fun save(path: String, options: DocumentSaveOptions) {
        write(options) { File(path).outputStream() }
    }

    /** The document is written to memory first, so a failure leaves the target untouched. */
    private fun write(options: DocumentSaveOptions, target: () -> OutputStream?) {
        try {
            val buffer = ByteArrayOutputStream()
            // The target is opened only after the engine has written every byte, so a failed
            // engine save never opens or truncates it.
            nativeDocument.save(buffer, options.password)
            (target() ?: throw IOException("No output stream")).use { buffer.writeTo(it) }
        } catch (e: IOException) {
            // Only IOExceptions, including the one for a null stream, are wrapped; other
            // exceptions pass through unchanged.
            throw PSPDFKitException("The document could not be saved.", e)
        }
    }
}
