/*
 * Builds the annotation, document and UI listener objects that a Compose PDF screen takes, by
 * passing the caller's lambdas into the constructors of AnnotationListener, DocumentListener and
 * UiListener. Each factory is a @Composable function, so it can only be called from inside a
 * composition. Each call builds a new listener and keeps nothing between recompositions. Control
 * runs one way: the caller's lambdas are stored in the listener, and the listener's owner calls
 * them later, because nothing here invokes them. The object has no fields, so the three factories
 * share no state and can be called in any order.
 */
package com.pspdfkit.jetpack.compose.interactors

import android.graphics.PointF
import android.view.MotionEvent
import androidx.compose.runtime.Composable
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.listeners.scrolling.ScrollState
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController

/**
 * Every parameter has a default, so callers pass only the callbacks they need. The defaults that
 * return Unit do nothing. The defaults that decide something return true for
 * shouldSelectAnnotation and shouldSaveDocument, and false for onDocumentClick and
 * shouldConsumeDocumentClick. Parameter names often differ from the constructor parameter names
 * they are passed to, so a rename has to be made at both ends of each named argument. uiListeners
 * is the only factory that changes a value: it wraps onUiVisibilityChanged so that an
 * immersive-mode flag of true reaches the caller as false, and false reaches it as true.
 * onScrollStateChanged is passed through unchanged.
 */
object DefaultListeners {

    /**
     * Use this method to apply click listeners for annotations.
     *
     * Example:
     * ```
     * val annotationListener = DefaultListeners.annotationListeners(
     *   shouldSelectAnnotation = { _, annotation, _ -> annotation != myAnnotation },
     * )
     * ```
     *
     * In order to use this method, make sure the context call happens inside the @[Composable] scope.
     *
     * @param shouldSelectAnnotation a function to decide if an annotation should be selected.
     * @param onAnnotationSelectionChanged a lambda to invoke upon the selection of an annotation.
     * @param onAnnotationsSelectionChanged a lambda to invoke upon the selection of annotations.
     * @param onAnnotationSelectionRequested a lambda to invoke upon the request to select an annotation.
     *
     * @return an [AnnotationListener] object that can be used for click handling of annotations.
     */
    @Composable
    fun annotationListeners(
        shouldSelectAnnotation: (AnnotationSelectionController, Annotation, Boolean) -> Boolean = { _, _, _ -> true },
        onAnnotationSelectionChanged: (Annotation, Boolean) -> Unit = { _, _ -> },
        onAnnotationsSelectionChanged: (List<Annotation>, Boolean) -> Unit = { _, _ -> },
        onAnnotationSelectionRequested: (Annotation, Boolean) -> Unit = { _, _ -> }
    ): AnnotationListener =
        AnnotationListener(
            onPrepareAnnotationSelection = shouldSelectAnnotation,
            onAnnotationSelected = onAnnotationSelectionChanged,
            onAnnotationSelectionFinished = onAnnotationsSelectionChanged,
            onAnnotationDeselected = onAnnotationSelectionRequested
        )

    /**
     * Use this method to apply document listeners for document events.
     *
     * Example:
     * ```
     * val documentListener = DefaultListeners.documentListeners(
     *   onDocumentLoaded = {
     *     // Do handling when document is loaded.
     *   }
     * )
     * ```
     *
     * In order to use this method, make sure the context call happens inside the @[Composable] scope.
     *
     * @param onDocumentLoaded a lambda invoked upon document loading.
     * @param onDocumentLoadFailed a lambda invoked upon document load failing.
     * @param shouldSaveDocument a function to decide if a document should be saved.
     * @param onDocumentSaved a lambda invoked upon successful document save.
     * @param onDocumentSaveFailed a lambda invoked upon document save failing.
     * @param onDocumentSaveStarted a lambda invoked upon document save starting.
     * @param onDocumentClick a function invoked upon a click on the document.
     * @param shouldConsumeDocumentClick a function to decide if a document should consume document click events.
     * @param onPageChanged a lambda invoked upon page change.
     * @param onZoomChanged a lambda invoked upon zoom changes.
     * @param onPageDisplayed a lambda invoked upon page display.
     * @return a [DocumentListener] object that can be used for handling document events.
     */
    @Composable
    fun documentListeners(
        onDocumentLoaded: (PdfDocument) -> Unit = {},
        onDocumentLoadFailed: (Throwable) -> Unit = {},
        shouldSaveDocument: (PdfDocument, DocumentSaveOptions) -> Boolean = { _, _ -> true },
        onDocumentSaved: (PdfDocument) -> Unit = { _ -> },
        onDocumentSaveFailed: (PdfDocument, Throwable) -> Unit = { _, _ -> },
        onDocumentSaveStarted: (PdfDocument?) -> Unit = {},
        onDocumentClick: (PdfDocument, Int, MotionEvent?, PointF?, Annotation?) -> Boolean = { _, _, _, _, _ -> false },
        shouldConsumeDocumentClick: () -> Boolean = { false },
        onPageChanged: (PdfDocument, Int) -> Unit = { _, _ -> },
        onZoomChanged: (PdfDocument, Int, Float) -> Unit = { _, _, _ -> },
        onPageDisplayed: (PdfDocument, Int) -> Unit = { _, _ -> }
    ): DocumentListener =
        DocumentListener(
            onDocumentLoaded = onDocumentLoaded,
            onDocumentLoadFailed = onDocumentLoadFailed,
            onDocumentSave = shouldSaveDocument,
            onDocumentSaved = onDocumentSaved,
            onDocumentSaveFailed = onDocumentSaveFailed,
            onDocumentSaveCancelled = onDocumentSaveStarted,
            onPageClick = onDocumentClick,
            onDocumentClick = shouldConsumeDocumentClick,
            onPageChanged = onPageChanged,
            onDocumentZoomed = onZoomChanged,
            onPageUpdated = onPageDisplayed
        )

    /**
     * Use this method to apply UI listeners for UI events.
     *
     * Example:
     * ```
     * val uiListener = DefaultListeners.uiListeners(
     *   onUiVisibilityChanged = { visible ->
     *     // Do handling when UI visibility changes.
     *   }
     * )
     * ```
     *
     * In order to use this method, make sure the context call happens inside the @[Composable] scope.
     *
     * @param onUiVisibilityChanged a lambda invoked upon UI visibility change.
     * @param onScrollStateChanged a lambda invoked upon PDF scrolling state change.
     *
     * @return a [UiListener] object that can be used for handling ui events.
     */
    @Composable
    fun uiListeners(
        onUiVisibilityChanged: (Boolean) -> Unit = {},
        onScrollStateChanged: (ScrollState) -> Unit = {}
    ): UiListener =
        UiListener(
            onImmersiveModeEnabled = { enabled -> onUiVisibilityChanged(!enabled) },
            onDocumentScroll = onScrollStateChanged
        )
}
