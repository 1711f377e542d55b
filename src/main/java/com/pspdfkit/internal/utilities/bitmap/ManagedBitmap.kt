/*
 * Counts the holders of one bitmap with an atomic counter, so increments and returns from
 * different threads lose no updates. Each holder calls incrementRefCount when it takes the bitmap
 * and recycleIfOwned when it is done.
 */
package com.pspdfkit.internal.utilities.bitmap

import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicInteger

/**
 * A bitmap shared by reference count. When [owned], the last holder to give its reference back
 * recycles it; a bitmap that is also handed out elsewhere is not owned and is left to the garbage
 * collector.
 */
class ManagedBitmap(val bitmap: Bitmap, private val owned: Boolean) {
    private val refCount = AtomicInteger()

    fun incrementRefCount() {
        refCount.incrementAndGet()
    }

    /** Gives back one reference. */
    fun recycleIfOwned() {
        // Recycles once the count reaches zero or below; the isRecycled check stops a second
        // return from recycling twice.
        if (refCount.decrementAndGet() <= 0 && owned && !bitmap.isRecycled) bitmap.recycle()
    }
}
