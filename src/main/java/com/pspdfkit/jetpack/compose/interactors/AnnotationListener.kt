package com.pspdfkit.jetpack.compose.interactors

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController

/**
 * Listens to annotation selection in the document view. Create one with [DefaultListeners.annotationListeners]
 * and pass it to [getDefaultDocumentManager].
 */
public class AnnotationListener(
    /** Asked before an annotation is selected; return `false` to stop the selection. */
    public val onPrepareAnnotationSelection: ((controller: AnnotationSelectionController, annotation: Annotation, annotationCreated: Boolean) -> Boolean)? = null,

    /** Called when an annotation was selected. */
    public val onAnnotationSelected: ((annotation: Annotation, annotationCreated: Boolean) -> Unit)? = null,

    /** Called with all selected annotations once a selection is finished. */
    public val onAnnotationSelectionFinished: ((annotations: List<Annotation>, annotationCreated: Boolean) -> Unit)? = null,

    /** Called when an annotation was deselected; the flag tells whether it was removed. */
    public val onAnnotationDeselected: ((annotation: Annotation, annotationRemoved: Boolean) -> Unit)? = null
)
