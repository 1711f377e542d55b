/*
 * Declares the cache of engine annotations and the holder that the model keeps instead of a direct
 * reference. It also gives a holder implementation that survives eviction. That holder remembers
 * only the identifier and page, and each lookup goes to the cache first and, on a miss, back to
 * the annotation manager.
 */
package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager

/** Keeps the engine's annotations that the annotation model refers to through holders. */
interface NativeAnnotationCache {
    val size: Int

    fun clear()

    fun getNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder): NativeAnnotation?

    fun putNativeAnnotation(nativeAnnotation: NativeAnnotation, nativeAnnotationManager: NativeAnnotationManager): NativeAnnotationHolder

    fun removeNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder)
}

/** A reference from the annotation model to one annotation of the engine. */
interface NativeAnnotationHolder {
    /** The engine's annotation, or null once it is no longer on its page. */
    fun getNativeAnnotation(): NativeAnnotation?
}

/**
 * Refers to the engine's annotation by its identifier and page: the annotation comes from the cache, or, once the cache
 * has let it go, is looked up again on its page and put back.
 */
internal class NativeAnnotationHolderImpl(
    private val nativeAnnotationCache: NativeAnnotationCache,
    private val nativeAnnotationManager: NativeAnnotationManager,
    nativeAnnotationDescriptor: NativeAnnotation,
) : NativeAnnotationHolder {

    /**
     * Both values are fixed at construction. A descriptor without an identifier or page throws
     * IllegalArgumentException here, so every holder that exists can look its annotation up again.
     */
    val nativeAnnotationIdentifier: Long = requireNotNull(nativeAnnotationDescriptor.annotationId) { "The annotation is on no page." }

    private val pageIndex: Int = requireNotNull(nativeAnnotationDescriptor.pageIndex) { "The annotation is on no page." }

    /**
     * A cached annotation that is no longer attached counts as a miss, so the manager is asked
     * afresh; null means the page no longer has that identifier.
     */
    override fun getNativeAnnotation(): NativeAnnotation? =
        nativeAnnotationCache.getNativeAnnotation(this)?.takeIf { it.isAttached() }
            ?: nativeAnnotationManager.getAnnotation(pageIndex, nativeAnnotationIdentifier)?.also {
                // Puts the found annotation back in the cache; the holder that the call returns is
                // not kept.
                nativeAnnotationCache.putNativeAnnotation(it, nativeAnnotationManager)
            }
}
