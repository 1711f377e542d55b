// Stands in for the collaboration server and the client that keeps documents in sync with it, which cannot be had
// here. A local PDF is opened as a synced document whose server copy is that file: a sync writes the document's
// changes into it. The image of each image stamp is kept as an asset under the stamp's name (given one where it has
// none). The stand-in server answers each sync with [InstantDocument.serverError] while that is set.
package com.pspdfkit.instant.client

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.instant.exceptions.InstantErrorCode
import java.util.UUID
import java.util.WeakHashMap

object InstantClient {
    private val documents = WeakHashMap<PdfDocument, InstantDocument>()

    /** Opens the PDF at [uri] as a synced document and keeps the images of its image stamps as its assets. */
    @JvmStatic
    fun openDocument(context: Context, uri: Uri): InstantDocument {
        val document = PdfDocumentLoader.openDocument(context, uri)
        val assets = HashMap<String, Bitmap>()
        for (pageIndex in 0 until document.pageCount) {
            document.annotationProvider.getAnnotations(pageIndex).filterIsInstance<StampAnnotation>().forEach { stamp ->
                val image = stamp.bitmap ?: return@forEach
                assets[stamp.name ?: UUID.randomUUID().toString().also { stamp.name = it }] = image
            }
        }
        return InstantDocument(document, assets).also { synchronized(documents) { documents[document] = it } }
    }

    /** The synced document that [document] belongs to; null for a document not opened through this client. */
    @JvmStatic
    fun getInstantDocument(document: PdfDocument): InstantDocument? = synchronized(documents) { documents[document] }
}

/** A document kept in sync with the (stand-in) server, with its assets by id. */
class InstantDocument internal constructor(val document: PdfDocument, private val assets: Map<String, Bitmap>) {

    /** What the stand-in server answers each sync with; null while it takes them. */
    @Volatile
    var serverError: InstantErrorCode? = null

    /** The syncs asked for so far. */
    @Volatile
    var syncCount: Int = 0
        private set

    fun getAsset(assetId: String): Bitmap? = assets[assetId]

    /** Sends the document's changes to the server; returns null when they arrived, else why they did not. */
    @Synchronized
    fun syncAnnotations(): InstantErrorCode? {
        syncCount++
        serverError?.let { return it }
        return try {
            document.saveIfModified(DocumentSaveOptions())
            null
        } catch (e: PSPDFKitException) {
            InstantErrorCode.WRITE_FAILED
        }
    }
}
