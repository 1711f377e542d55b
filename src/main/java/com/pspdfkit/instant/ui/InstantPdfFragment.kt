/*
 * Ties a PdfFragment to the collaboration client. Documents are opened through the client, and
 * annotation views come from the asset-aware factory. From onCreate, a coroutine bound to the
 * fragment's lifecycle syncs annotations once a second. Each time creation mode is set, the
 * creation controller's editor is wrapped so that comment roots get the comment editor and all
 * other annotations get the editor that was there before.
 */
package com.pspdfkit.instant.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.instant.client.InstantClient
import com.pspdfkit.instant.internal.ui.showCommentEditor
import com.pspdfkit.instant.internal.utilities.shouldErrorPreventServerSync
import com.pspdfkit.instant.internal.views.annotations.InstantAnnotationViewsFactoryImpl
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val LOG_TAG = "PSPDF.InstantPdfFragment"

/**
 * A [PdfFragment] for a document kept in sync with the collaboration server: it opens the document through the
 * collaboration client, shows image stamps from the document's assets, opens the comment editor for a new comment
 * and syncs the document's changes until a failure that [shouldErrorPreventServerSync] names stops it.
 */
class InstantPdfFragment : PdfFragment() {

    /** Makes the views of this document's annotations; image stamps get theirs from the document's assets. */
    override val annotationViewsFactory: InstantAnnotationViewsFactoryImpl by lazy {
        InstantAnnotationViewsFactoryImpl(requireContext(), this, configuration)
    }

    override fun openDocument(context: Context, uri: Uri, isImage: Boolean): PdfDocument =
        InstantClient.openDocument(context, uri).document

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // lifecycleScope cancels this loop when the fragment is destroyed; delay and withContext
        // check for cancellation, so no sync starts after that.
        lifecycleScope.launch {
            while (true) {
                delay(SYNC_INTERVAL_MILLIS)
                // Until a document is loaded, or while it is not a synced one, the round is
                // skipped and tried again a second later.
                val instantDocument = document?.let { InstantClient.getInstantDocument(it) } ?: continue
                // The sync runs off the main thread. A null result means success, so the loop
                // simply waits for the next round.
                val error = withContext(Dispatchers.IO) { instantDocument.syncAnnotations() } ?: continue
                // Only errors that this check names end the loop, and then for the rest of the
                // fragment's life; any other failure is logged and retried after the next delay.
                if (shouldErrorPreventServerSync(error)) {
                    PdfLog.e(LOG_TAG, "Syncing stopped: $error.")
                    break
                }
                PdfLog.w(LOG_TAG, "Syncing failed ($error); it is tried again.")
            }
        }
    }

    /** A new comment root opens the comment editor; any other annotation goes to the editor of [PdfFragment]. */
    override fun setAnnotationCreationMode(enabled: Boolean) {
        super.setAnnotationCreationMode(enabled)
        // Without a controller, the editor is left as it is.
        val controller = annotationCreationController ?: return
        // The previous editor is captured so that annotations which are not comment roots still
        // reach it.
        val annotationEditor = controller.annotationEditor
        controller.annotationEditor = { annotation ->
            if (annotation.internal.isInstantCommentRoot) showCommentEditor(requireContext(), annotation) else annotationEditor?.invoke(annotation)
        }
    }

    companion object {
        private const val SYNC_INTERVAL_MILLIS = 1000L

        /** A fragment for the PDF at [uri], opened as a synced document. */
        @JvmStatic
        fun newInstance(uri: Uri, configuration: PdfConfiguration): InstantPdfFragment =
            InstantPdfFragment().apply {
                // Reuses the argument bundle that PdfFragment.newInstance builds for this uri and
                // configuration instead of building one here.
                arguments = PdfFragment.newInstance(uri, configuration).arguments
                this.configuration = configuration
            }
    }
}
