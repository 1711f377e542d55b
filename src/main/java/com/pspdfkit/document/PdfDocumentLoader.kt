/*
 * Opens PDF documents. readUri loads the whole file into memory, through a path for file and
 * scheme-less URIs and the content resolver otherwise. The native engine then parses the bytes
 * with the optional password. The result is wrapped with its URI so it can be saved back later.
 * The async variant runs the same blocking call on RxJava's I/O scheduler.
 */
package com.pspdfkit.document

import android.content.Context
import android.net.Uri
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.model.InternalPdfDocument
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.IOException

/** Opens PDF documents from a file URI (or a plain path) or a content URI. */
object PdfDocumentLoader {

    /** Fails with a [PSPDFKitException] when the file can't be read, is no PDF, or the password is wrong. */
    @JvmStatic
    @JvmOverloads
    fun openDocument(context: Context, uri: Uri, password: String? = null): PdfDocument {
        val data = readUri(context, uri)
        val nativeDocument = try {
            // Engine IOExceptions become PSPDFKitException; a PSPDFKitException from readUri
            // passes through unchanged.
            NativeDocument.open(data, password)
        } catch (e: IOException) {
            throw PSPDFKitException("The document at $uri could not be opened: ${e.message}", e)
        }
        return InternalPdfDocument(nativeDocument, uri, context.applicationContext ?: context)
    }

    /**
     * Nothing is read until subscription, and a failure reaches the subscriber's error callback
     * rather than being thrown.
     */
    @JvmStatic
    @JvmOverloads
    fun openDocumentAsync(context: Context, uri: Uri, password: String? = null): Single<PdfDocument> =
        Single.fromCallable { openDocument(context, uri, password) }.subscribeOn(Schedulers.io())

    internal fun readUri(context: Context, uri: Uri): ByteArray = try {
        // A URI with no scheme, such as a bare path, is treated as a file.
        if (uri.scheme == null || uri.scheme == "file") {
            File(requireNotNull(uri.path) { "No path in $uri" }).readBytes()
        } else {
            // A null stream from the resolver becomes an IOException, so the catch below reports
            // it like any other read failure.
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("No content at $uri")
        }
    } catch (e: IOException) {
        throw PSPDFKitException("The file at $uri could not be read.", e)
    }
}
