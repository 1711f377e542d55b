/*
 * Supplies page data for the compose viewer from a PdfDocument. getBitmap runs renderPage on the
 * io scheduler and delivers the result on the main thread, or null after logging an error.
 * renderPage works out the bitmap size from the page size and renderScale. Holding the cache's
 * lock, it returns a cached bitmap for an equal config, or else renders, caches and returns a new
 * one.
 */
package com.pspdfkit.compose.provider

import android.content.res.Resources
import android.graphics.Bitmap
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.bitmaps.FullPageRenderingCache
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.math.roundToInt

/**
 * [DocumentDataProvider] over a [PdfDocument]. Pages are rendered off the main thread at
 * [renderScale] bitmap pixels per PDF point, and kept in [renderingCache]; a page for which
 * [isTextRendered] answers false is rendered without its own text.
 */
internal class PdfDocumentDataProvider(
    private val document: PdfDocument,
    private val renderingCache: FullPageRenderingCache = FullPageRenderingCache(),
    private val renderScale: Float = Resources.getSystem().displayMetrics.density,
    private val isTextRendered: (pageIndex: Int) -> Boolean = { true },
) : DocumentDataProvider {

    override fun getUid(): String = document.uid

    // A missing title becomes an empty string.
    override fun getTitle(): String = document.title ?: ""

    override fun getPageCount(): Int = document.pageCount

    // An index outside the page range gives null without asking the document.
    override fun getPageSize(pageIndex: Int): Size? =
        if (pageIndex in 0 until document.pageCount) document.getPageSize(pageIndex) else null

    /** Calls [onComplete] on the main thread with the page's bitmap, or null if it could not be rendered. */
    override fun getBitmap(pageIndex: Int, onComplete: (Bitmap?) -> Unit) {
        // The returned Disposable is not kept, so a render runs to its end even if the caller no
        // longer wants it.
        Single.fromCallable { renderPage(pageIndex) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onComplete(it) }) {
                // Any exception from renderPage ends here, so the caller always receives null
                // instead of an error.
                PdfLog.e(TAG, "Page $pageIndex could not be rendered.", it)
                onComplete(null)
            }
    }

    internal fun renderPage(pageIndex: Int): Bitmap {
        val size = document.getPageSize(pageIndex)
        // Each side is rounded and kept at least 1 px, so Bitmap.createBitmap never gets a zero
        // size. A 612 × 792 pt page at scale 2 gives 1224 × 1584 px, and a 0.2 pt width at scale 1
        // still gives 1.
        val config = InternalPageRenderConfig(
            document,
            pageIndex,
            (size.width * renderScale).roundToInt().coerceAtLeast(1),
            (size.height * renderScale).roundToInt().coerceAtLeast(1),
            isTextRendered(pageIndex),
        )
        // One render at a time, so a page asked for twice is rendered once.
        synchronized(renderingCache) {
            // A cache hit returns before anything is rendered.
            renderingCache.getBitmap(config)?.let { return it }
            // ARGB_8888 uses 4 bytes per pixel, so 1224 × 1584 px takes about 7.8 MB.
            val bitmap = Bitmap.createBitmap(config.bitmapWidth, config.bitmapHeight, Bitmap.Config.ARGB_8888)
            document.renderPage(pageIndex, bitmap, renderText = config.renderText)
            // The bitmap is handed to the views too, so the cache does not recycle it.
            renderingCache.putBitmap(config, ManagedBitmap(bitmap, owned = false))
            // The same bitmap object is both cached and returned.
            return bitmap
        }
    }

    private companion object {
        /**
         * Log tag for render failures.
         */
        const val TAG = "PSPDF.DataProvider"
    }
}
