// Stands in for the native engine's interface to a document's bytes (a JNI interface of the engine).
package com.pspdfkit.internal.jni

interface NativeDataProvider {
    /** All bytes the provider holds. */
    fun read(): ByteArray

    /** Replaces all bytes the provider holds with [data]. */
    fun write(data: ByteArray)
}
