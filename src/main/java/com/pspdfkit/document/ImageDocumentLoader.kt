/*
 * Turns an image into a read-only one-page document. The bytes are read with PdfDocumentLoader's
 * URI reader, parsed by the native engine, and wrapped with a null URI. A helper copies an
 * activity configuration and switches off search, the thumbnail grid and the settings item, which
 * have nothing to act on in a single image.
 */
package com.pspdfkit.document

import android.content.Context
import android.net.Uri
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.model.InternalPdfDocument

/** Opens an image (JPEG, PNG, GIF, BMP or TIFF) as a one-page document, one PDF point per pixel. */
object ImageDocumentLoader {

    /**
     * [configuration] fitted to an image: it has one page and no text, so searching, the thumbnail grid and the
     * page settings are off.
     */
    @JvmStatic
    fun getDefaultImageDocumentActivityConfiguration(configuration: PdfActivityConfiguration): PdfActivityConfiguration =
        configuration.copy(isSearchEnabled = false, isThumbnailGridEnabled = false, isSettingsItemEnabled = false)

    /**
     * The document is built in memory, so it has no URI to save back to and is read-only. Fails with a
     * [PSPDFKitException] when the file can't be read or is no image.
     */
    @JvmStatic
    fun openDocument(context: Context, uri: Uri): PdfDocument {
        val data = PdfDocumentLoader.readUri(context, uri)
        val nativeDocument = try {
            // The URI's last path segment names the document, with "image" when there is none.
            NativeDocument.createFromImage(data, uri.lastPathSegment ?: "image")
        } catch (e: Exception) {
            // Any engine failure is rewrapped, so callers catch only PSPDFKitException; read
            // failures already arrive wrapped from readUri.
            throw PSPDFKitException("The image at $uri could not be opened: ${e.message}", e)
        }
        // The null URI leaves no location to save back to. The application context is used when
        // there is one, else the given context.
        return InternalPdfDocument(nativeDocument, null, context.applicationContext ?: context)
    }
}
