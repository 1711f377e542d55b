package com.pspdfkit.document.providers

/** A place a document is written to, and read back from, as a whole. */
interface WritableDataProvider {
    /** The bytes written last; empty before the first write. */
    fun read(): ByteArray

    /** Replaces what the provider holds with [data]. */
    fun write(data: ByteArray)
}
