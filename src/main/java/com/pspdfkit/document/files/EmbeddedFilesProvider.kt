/*
 * Lists embedded files, wrapping each native entry in an EmbeddedFile. Both entry points run the
 * same native query off the caller's thread: a suspend function on Dispatchers.IO and a Single on
 * the RxJava I/O scheduler.
 */
package com.pspdfkit.document.files

import com.pspdfkit.internal.jni.NativeDocument
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The files embedded in a document: those of its embedded-files list and, if asked, those of file annotations. */
class EmbeddedFilesProvider internal constructor(private val nativeDocument: NativeDocument) {

    /** Reads the files off the calling thread. */
    suspend fun getEmbeddedFiles(includeFileAnnotations: Boolean): List<EmbeddedFile> = withContext(Dispatchers.IO) {
        nativeDocument.getEmbeddedFiles(includeFileAnnotations).map(::EmbeddedFile)
    }

    /**
     * Lazy: the query runs again for each subscription.
     */
    fun getEmbeddedFilesAsync(includeFileAnnotations: Boolean): Single<List<EmbeddedFile>> =
        Single.fromCallable { nativeDocument.getEmbeddedFiles(includeFileAnnotations).map(::EmbeddedFile) }
            .subscribeOn(Schedulers.io())
}
