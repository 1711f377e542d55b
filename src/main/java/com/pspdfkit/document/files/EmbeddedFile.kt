/*
 * Wraps one native embedded file. Every property read goes to the native object, and getFileData
 * loads the whole content as one byte array.
 */
package com.pspdfkit.document.files

import com.pspdfkit.internal.jni.NativeEmbeddedFile

/** A file embedded in a document. [fileSize] is -1 where the document does not give it. */
class EmbeddedFile internal constructor(private val nativeFile: NativeEmbeddedFile) {
    val fileName: String
        get() = nativeFile.fileName

    val fileDescription: String?
        get() = nativeFile.description

    val fileSize: Long
        get() = nativeFile.size

    /** The file's content. */
    fun getFileData(): ByteArray = nativeFile.getData()
}
