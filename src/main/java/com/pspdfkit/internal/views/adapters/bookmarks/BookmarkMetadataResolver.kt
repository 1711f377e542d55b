/*
 * Answers questions about each bookmark's page from the document. The label comes back directly.
 * The text and a thumbnail come back as Single values whose work runs on subscription, on whatever
 * scheduler the subscriber chooses. Page text is cleaned once and cached by page index, and
 * getCachedPageText reads that cache without touching the document. A bookmark without a page gets
 * no label, an empty text and a failed thumbnail.
 */
package com.pspdfkit.internal.views.adapters.bookmarks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.bookmarks.BookmarkMetadata
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min

/**
 * Page label, page text and page thumbnail of each bookmark's page, read from the document. Page
 * texts are kept once read.
 */
internal class BookmarkMetadataResolver(
    private val document: InternalPdfDocument,
    context: Context,
    configuration: PdfConfiguration,
) : BookmarkMetadata {
    /**
     * Keyed by page index, and concurrent because texts are computed inside Singles that may run
     * on several threads.
     */
    private val pageTexts = ConcurrentHashMap<Int, String>()

    @Volatile
    private var drawableProviders: List<PdfDrawableProvider> = emptyList()

    @Volatile
    private var redactionAnnotationPreviewEnabled = false

    fun setDrawableProviders(drawableProviders: List<PdfDrawableProvider>) {
        this.drawableProviders = drawableProviders
    }

    fun setRedactionAnnotationPreviewEnabled(isEnabled: Boolean) {
        redactionAnnotationPreviewEnabled = isEnabled
    }

    override fun getPageLabel(bookmark: Bookmark): String? = bookmark.pageIndex?.let { document.getPageLabel(it) }

    override fun getCachedPageText(bookmark: Bookmark): String? = bookmark.pageIndex?.let { pageTexts[it] }

    override fun getPageText(bookmark: Bookmark): Single<String> = Single.fromCallable {
        // The empty text of a bookmark without a page is not cached.
        val pageIndex = bookmark.pageIndex ?: return@fromCallable ""
        // Newlines become spaces and the ends are trimmed. Under a race, getOrPut on a
        // ConcurrentMap may compute a text twice but keeps one value.
        pageTexts.getOrPut(pageIndex) { document.getPageText(pageIndex).replace('\n', ' ').trim() }
    }

    /** The page drawn on white, as large as fits [maxSize] with the page's proportions. */
    override fun getPageThumbnail(bookmark: Bookmark, maxSize: Size): Single<Bitmap> = Single.fromCallable {
        // A bookmark without a page makes the Single fail with an IllegalArgumentException.
        val pageIndex = requireNotNull(bookmark.pageIndex) { "The bookmark has no page." }
        val pageSize = document.getPageSize(pageIndex)
        // A 612 x 792 page fitted into 100 x 100 gives a scale of min(0.163, 0.126) = 0.126 and a
        // 77 x 100 bitmap; max(1, ...) keeps each side at least one pixel.
        val scale = min(maxSize.width / pageSize.width, maxSize.height / pageSize.height)
        val bitmap = Bitmap.createBitmap(max(1, (pageSize.width * scale).toInt()), max(1, (pageSize.height * scale).toInt()), Bitmap.Config.ARGB_8888)
        // Any part the render leaves untouched shows white.
        bitmap.eraseColor(Color.WHITE)
        document.renderPage(pageIndex, bitmap)
        bitmap
    }
}
