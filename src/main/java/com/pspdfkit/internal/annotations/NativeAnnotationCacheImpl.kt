/*
 * Caches native annotations in an LRU map keyed by each holder's nativeAnnotationIdentifier, so a
 * holder can outlive its cached annotation. putNativeAnnotation binds a new holder to this cache
 * and the given manager, stores the annotation and returns the holder. Lookups and removals use
 * the same identifier, and a lookup returns null once the entry has been evicted, removed or
 * cleared.
 */
package com.pspdfkit.internal.annotations

import androidx.collection.LruCache
import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager

/**
 * Holds a copy of a native annotation as long as it gets referenced or evicted from the cache or memory.
 */
internal class NativeAnnotationCacheImpl(size: Int) : NativeAnnotationCache {

    /**
     * With LruCache's default entry size of one, size is the maximum number of annotations kept,
     * and adding past it drops the least recently used one.
     */
    private val lru: LruCache<Long, NativeAnnotation> = LruCache(size)

    /**
     * Any other holder implementation throws IllegalStateException.
     */
    private fun getCacheIdentifier(nativeAnnotationHolder: NativeAnnotationHolder): Long = if (nativeAnnotationHolder is NativeAnnotationHolderImpl) {
        nativeAnnotationHolder.nativeAnnotationIdentifier
    } else {
        error("Unsupported implementation for NativeAnnotationHolder.")
    }

    override fun clear() {
        lru.evictAll()
    }

    override fun getNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder): NativeAnnotation? {
        check(nativeAnnotationHolder is NativeAnnotationHolderImpl) { "Unsupported implementation for NativeAnnotationHolder." }
        return lru.get(getCacheIdentifier(nativeAnnotationHolder))
    }

    override val size: Int
        get() = lru.size()

    override fun putNativeAnnotation(
        nativeAnnotation: NativeAnnotation,
        nativeAnnotationManager: NativeAnnotationManager,
    ): NativeAnnotationHolder {
        val nativeAnnotationHolder = NativeAnnotationHolderImpl(
            nativeAnnotationCache = this,
            nativeAnnotationManager = nativeAnnotationManager,
            nativeAnnotationDescriptor = nativeAnnotation
        )
        // Keying by the new holder's own identifier lets later lookups with that holder find this
        // entry.
        lru.put(nativeAnnotationHolder.nativeAnnotationIdentifier, nativeAnnotation)
        return nativeAnnotationHolder
    }

    override fun removeNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder) {
        lru.remove(getCacheIdentifier(nativeAnnotationHolder))
    }


}
