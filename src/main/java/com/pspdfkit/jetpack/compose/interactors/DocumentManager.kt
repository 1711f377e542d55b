package com.pspdfkit.jetpack.compose.interactors

import androidx.compose.runtime.Composable
import com.pspdfkit.internal.jetpack.compose.DocumentManagerImpl

/** Holds the listeners that a document view reports its events to. */
public interface DocumentManager {
    public val documentListener: DocumentListener
    public val annotationListener: AnnotationListener
    public val uiListener: UiListener
}

/**
 * Creates the default [DocumentManager] implementation connected to the given listeners.
 * Listeners that are not passed fall back to the ones from [DefaultListeners].
 */
@Composable
public fun getDefaultDocumentManager(
    documentListener: DocumentListener = DefaultListeners.documentListeners(),
    annotationListener: AnnotationListener = DefaultListeners.annotationListeners(),
    uiListener: UiListener = DefaultListeners.uiListeners()
): DocumentManager = DocumentManagerImpl(documentListener, annotationListener, uiListener)
