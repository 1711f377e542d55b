package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import androidx.collection.LruCache
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import java.util.Locale

/**
 * Cache for full page renders, keyed by document and page index.
 */
class FullPageRenderingCache(cacheSize: Int = 10) {

    /**
     * Keys hold one entry per document uid and page, so page 3 maps to "d[<uid>]p[3]". A later put
     * for the same page replaces the earlier entry, whatever its render options.
     */
    private fun getCacheKey(document: PdfDocument, pageIndex: Int): String {
        return String.format(Locale.getDefault(), "d[%s]p[%d]", document.uid, pageIndex)
    }

    /** Cached entries; removed entries recycle their bitmap if it is owned by them. */
    private val bitmapCache = object : LruCache<String, CacheEntry>(cacheSize) {

        // This runs on LRU eviction, on remove, on evictAll, and when put replaces an entry under
        // the same key.
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: CacheEntry, newValue: CacheEntry?) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            oldValue.managedBitmap.recycleIfOwned()
        }
    }

    /**
     * Clears the cache.
     */
    fun clear() {
       bitmapCache.evictAll()
    }

    /**
     * Returns the tracked bitmap, or null if not cached.
     */
    fun getBitmap(renderOptions: InternalPageRenderConfig): Bitmap? {
        // Try to get the cache entry.
        val entry = bitmapCache.get(getCacheKey(renderOptions.document, renderOptions.pageIndex)) ?: return null
        // An incompatible entry is not removed here. It stays cached until a put for that page
        // replaces it or it is evicted.
        synchronized(entry.bitmap) {
            // Check for compatibility. If not compatible, we can't reuse it.
            if (!entry.isCompatible(renderOptions)) return null
            return entry.bitmap
        }
    }

    /**
     * Clears all cached items for the given page.
     */
    fun invalidateForPage(document: PdfDocument, pageIndex: Int) {
        val key = getCacheKey(document, pageIndex)
        // Removal goes through entryRemoved, so the page's bitmap is recycled if owned.
        bitmapCache.remove(key)
    }

    /**
     * Updates the cached bitmap.
     */
    fun putBitmap(renderOptions: InternalPageRenderConfig, bitmap: ManagedBitmap) {
        val key = getCacheKey(renderOptions.document, renderOptions.pageIndex)
        val cacheEntry = CacheEntry(bitmap, renderOptions)

        // Put the new entry in the cache.
        bitmapCache.put(key, cacheEntry)
    }
}
