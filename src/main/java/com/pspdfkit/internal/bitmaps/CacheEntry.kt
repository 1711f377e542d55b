/*
 * Wraps a managed bitmap with a hash of the render options it was drawn with; a later request
 * reuses it only if its own options hash equal.
 */
package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap

/**
 * Entry within the [FullPageRenderingCache].
 */
internal class CacheEntry(
    val managedBitmap: ManagedBitmap,
    renderOptions: InternalPageRenderConfig
) {

    val bitmap: Bitmap
        get() = managedBitmap.bitmap

    init {
        // Each new entry adds one reference to the bitmap.
        managedBitmap.incrementRefCount()
    }

    val renderOptionsHash = calculateCacheHash(renderOptions)

    fun isCompatible(renderOptions: InternalPageRenderConfig): Boolean {
        return calculateCacheHash(renderOptions) == renderOptionsHash
    }
}
