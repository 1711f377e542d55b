package com.pspdfkit.document

import android.content.Context
import android.net.Uri
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.model.InternalPdfDocument

/** Opens an image (JPEG, PNG, GIF, BMP or TIFF) as a one-page document, one PDF point per pixel. */
object ImageDocumentLoader {

    /**
     * The document is built in memory, so it has no URI to save back to and is read-only. Fails with a
     * [PSPDFKitException] when the file can't be read or is no image.
     */
    @JvmStatic
    fun openDocument(context: Context, uri: Uri): PdfDocument {
        val data = PdfDocumentLoader.readUri(context, uri)
        val nativeDocument = try {
            NativeDocument.createFromImage(data, uri.lastPathSegment ?: "image")
        } catch (e: Exception) {
            throw PSPDFKitException("The image at $uri could not be opened: ${e.message}", e)
        }
        return InternalPdfDocument(nativeDocument, null, context.applicationContext ?: context)
    }
}
