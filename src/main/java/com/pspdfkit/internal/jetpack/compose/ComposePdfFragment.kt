/*
 * Bridges a PdfUiFragment to Compose-side listener objects. Each document, page and save event is
 * first offered to a matching nullable callback on documentListener, and the superclass handler
 * runs when the safe call yields null. Selection, deselection, scroll and immersive-mode events
 * are forwarded only after onDocumentLoaded has attached the adapters to the inner PdfFragment.
 * The listener properties are read when each event fires, so they can be reassigned later without
 * re-registering anything.
 */
package com.pspdfkit.internal.jetpack.compose

import android.graphics.PointF
import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.jetpack.compose.interactors.AnnotationListener
import com.pspdfkit.jetpack.compose.interactors.DocumentConnection
import com.pspdfkit.jetpack.compose.interactors.DocumentListener
import com.pspdfkit.jetpack.compose.interactors.UiListener
import com.pspdfkit.listeners.scrolling.DocumentScrollListener
import com.pspdfkit.listeners.scrolling.ScrollState
import com.pspdfkit.ui.ImmersiveModeCallback
import com.pspdfkit.ui.PdfUiFragment

/**
 * Custom PdfUiFragment which delegates document, annotation and UI events to the registered listeners,
 * falling back to the default behaviour when no listener is set.
 */
class ComposePdfFragment : PdfUiFragment(), DocumentConnection, ImmersiveModeCallback, DocumentScrollListener {

    /**
     * Runs at the start of every onDocumentLoaded, before any listener callback or registration,
     * and does nothing by default.
     */
    internal var onDocumentLoadedCallback: () -> Unit = {}

    var documentListener: DocumentListener = DocumentListener()

    var annotationListener: AnnotationListener = AnnotationListener()

    var uiListener: UiListener = UiListener()

    /**
     * Its lambdas read annotationListener when each event fires. When onPrepareAnnotationSelection
     * is unset, the pre-selection check falls back to true, so the selection goes ahead; when it
     * is set, its result decides.
     */
    private val annotationSelectedListener =
        OnAnnotationSelectedListenerImpl(
            preSelectionCallback = { annotationSelectionController, annotation, annotationCreated ->
                annotationListener.onPrepareAnnotationSelection?.invoke(annotationSelectionController, annotation, annotationCreated) ?: true
            },
            selectionCallback = { annotation: Annotation, annotationCreated: Boolean ->
                annotationListener.onAnnotationSelected?.invoke(annotation, annotationCreated)
            },
            onAnnotationSelectionFinished = { annotations, annotationCreated ->
                annotationListener.onAnnotationSelectionFinished?.invoke(annotations, annotationCreated)
            }
        )

    /**
     * Passes on the flag that tells whether the annotation was removed rather than just
     * deselected; nothing happens when onAnnotationDeselected is unset.
     */
    private val annotationDeselectedListener = OnAnnotationDeselectedListenerImpl(deselectionCallback = { annotation: Annotation, annotationRemoved: Boolean ->
        annotationListener.onAnnotationDeselected?.invoke(annotation, annotationRemoved)
    })

    override fun onDocumentLoaded(document: PdfDocument) {
        onDocumentLoadedCallback()

        documentListener.onDocumentLoaded?.invoke(document) ?: super.onDocumentLoaded(document)

        // The adapters are attached only after a document has loaded, so selection, deselection
        // and scroll events from before that point are never forwarded.
        requirePdfFragment().addOnAnnotationSelectedListener(annotationSelectedListener)
        requirePdfFragment().addOnAnnotationDeselectedListener(annotationDeselectedListener)
        requirePdfFragment().addDocumentScrollListener(this)
        // From here on, immersive-mode changes reach uiListener through isImmersiveModeEnabled.
        implementation.setImmersiveModeCallback(this)
    }

    override fun onDocumentClick() = documentListener.onDocumentClick?.invoke() ?: super.onDocumentClick()

    override fun onDocumentSave(
        document: PdfDocument,
        saveOptions: DocumentSaveOptions
    ) = documentListener.onDocumentSave?.invoke(document, saveOptions) ?: super.onDocumentSave(document, saveOptions)

    override fun onDocumentZoomed(document: PdfDocument, pageIndex: Int, scaleFactor: Float) {
        documentListener.onDocumentZoomed?.invoke(document, pageIndex, scaleFactor) ?: super.onDocumentZoomed(document, pageIndex, scaleFactor)
    }

    /**
     * When onPageClick is set, the listener's result replaces the superclass result as this
     * method's return value.
     */
    override fun onPageClick(
        document: PdfDocument,
        pageIndex: Int,
        event: MotionEvent?,
        pagePosition: PointF?,
        clickedAnnotation: Annotation?
    ) =
        documentListener.onPageClick?.invoke(document, pageIndex, event, pagePosition, clickedAnnotation)
            ?: super.onPageClick(document, pageIndex, event, pagePosition, clickedAnnotation)

    override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
        documentListener.onPageChanged?.invoke(document, pageIndex) ?: super.onPageChanged(document, pageIndex)
    }

    override fun onPageUpdated(document: PdfDocument, pageIndex: Int) {
        documentListener.onPageUpdated?.invoke(document, pageIndex) ?: super.onPageUpdated(document, pageIndex)
    }

    override fun onDocumentSaveCancelled(document: PdfDocument?) {
        documentListener.onDocumentSaveCancelled?.invoke(document) ?: super.onDocumentSaveCancelled(document)
    }

    override fun onDocumentSaved(document: PdfDocument) {
        documentListener.onDocumentSaved?.invoke(document) ?: super.onDocumentSaved(document)
    }

    override fun onDocumentSaveFailed(document: PdfDocument, exception: Throwable) {
        documentListener.onDocumentSaveFailed?.invoke(document, exception) ?: super.onDocumentSaveFailed(document, exception)
    }

    override fun onDocumentLoadFailed(exception: Throwable) {
        documentListener.onDocumentLoadFailed?.invoke(exception) ?: super.onDocumentLoadFailed(exception)
    }

    override fun setPageIndex(pageIndex: Int) {
        // Forwards the index only when the inner fragment exists and is at least CREATED; before
        // that, or once it is destroyed, the request is dropped rather than queued.
        if (pdfFragment?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.CREATED) == true) {
            pdfFragment?.setPageIndex(pageIndex)
        }
    }

    /**
     * Does nothing when there is no inner fragment yet.
     */
    override fun addAnnotationToPage(annotation: Annotation, showEditingUi: Boolean) {
        pdfFragment?.addAnnotationToPage(annotation, showEditingUi)
    }

    /**
     * Depends on the inner fragment being present when this is called.
     */
    override fun getAnnotationConfigurationRegistry(): AnnotationConfigurationRegistry =
        requirePdfFragment().annotationConfiguration

    override fun isImmersiveModeEnabled(enabled: Boolean) {
        // Inform the container of any change
        uiListener.onImmersiveModeEnabled?.invoke(enabled)
    }

    /**
     * Raw scroll offsets are ignored; only scroll-state changes reach uiListener, through
     * onScrollStateChanged.
     */
    override fun onDocumentScrolled(
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
        maxScrollX: Int,
        maxScrollY: Int
    ) {
        // do nothing
    }

    override fun onScrollStateChanged(state: ScrollState) {
        uiListener.onDocumentScroll?.invoke(state)
    }
}
