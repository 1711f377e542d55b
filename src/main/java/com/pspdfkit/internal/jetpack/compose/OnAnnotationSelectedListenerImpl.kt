/*
 * Adapts three lambdas to the annotation selection listener. Each call passes its arguments to its
 * lambda unchanged, and the pre-selection call returns whatever its lambda returns.
 */
package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

internal class OnAnnotationSelectedListenerImpl(
    val preSelectionCallback: (controller: AnnotationSelectionController, annotation: Annotation, annotationCreated: Boolean) -> Boolean,
    val selectionCallback: (annotation: Annotation, annotationCreated: Boolean) -> Unit,
    val onAnnotationSelectionFinished: (annotations: List<Annotation>, annotationCreated: Boolean) -> Unit
) : AnnotationManager.OnAnnotationSelectedListener {

    override fun onPrepareAnnotationSelection(
        controller: AnnotationSelectionController,
        annotation: Annotation,
        annotationCreated: Boolean
    ): Boolean = preSelectionCallback(controller, annotation, annotationCreated)

    override fun onAnnotationSelected(annotation: Annotation, annotationCreated: Boolean) {
        selectionCallback(annotation, annotationCreated)
    }

    override fun onAnnotationSelectionFinished(annotations: List<Annotation>, annotationCreated: Boolean) {
        // invoke is spelled out because the property shares this method's name: a plain call would
        // resolve to the member function and call itself forever.
        onAnnotationSelectionFinished.invoke(annotations, annotationCreated)
    }
}
