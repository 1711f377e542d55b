/*
 * Holds the services the library shares for the whole process. Because Modules is an object, every
 * caller of its static getters sees the same feature gate, metadata, rendering policy and
 * threading. features is volatile, so all threads see a replacement. The overlay limit is an
 * eighth of maxMemory: a 512 MiB heap gives 64 MiB, and a value above the Int range is clamped to
 * Int.MAX_VALUE.
 */
package com.pspdfkit.internal

import com.pspdfkit.internal.utilities.Features
import com.pspdfkit.internal.utilities.threading.AndroidThreading
import com.pspdfkit.internal.utilities.threading.Threading

/** Hands out the objects that the whole library shares. */
object Modules {
    /**
     * The one [Features] of the program. Only a test of a licensed job sets it, to its own
     * subclass; the program never does.
     */
    @Volatile
    internal var features: Features = Features()

    /**
     * Created once with the object, so every setting written to it is seen through getMetaData.
     */
    private val metaData = MetaData()

    private val renderingPolicy = RenderingPolicy()

    /**
     * Built on the first getThreading call. The default lazy is synchronized, so concurrent first
     * calls still get one instance.
     */
    private val threading: Threading by lazy { AndroidThreading() }

    /** The licence and configuration gate. */
    @JvmStatic
    fun getFeatures(): Features = features

    @JvmStatic
    fun getMetaData(): MetaData = metaData

    @JvmStatic
    fun getRenderingPolicy(): RenderingPolicy = renderingPolicy

    /** The schedulers for background work. */
    @JvmStatic
    internal fun getThreading(): Threading = threading
}

/** Settings of the host application that change how the library behaves. */
class MetaData {
    /** Shows electronic signatures in their legacy form even where electronic ones are licensed. */
    @Volatile
    var forceLegacySignaturesFlag: Boolean = false
}

/** Limits on the memory that rendering may take. */
class RenderingPolicy {
    /**
     * The bytes that the rendered annotation views over the pages may use together: an eighth of
     * the heap the runtime may grow to.
     */
    val overlayViewsMemoryLimit: Int = (Runtime.getRuntime().maxMemory() / 8).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
}
