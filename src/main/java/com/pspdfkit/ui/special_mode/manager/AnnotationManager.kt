/*
 * Declares how callers subscribe to annotation selection and deselection. A selection listener
 * takes part in three steps. onPrepareAnnotationSelection can veto each annotation before it is
 * selected, onAnnotationSelected then reports each selected one, and onAnnotationSelectionFinished
 * reports the whole list once. The annotationCreated flag, and annotationRemoved on deselection,
 * let a listener tell new or removed annotations apart from ordinary selection changes.
 */
package com.pspdfkit.ui.special_mode.manager

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController

/** Registers the listeners told about annotation selection. */
interface AnnotationManager {
    fun addOnAnnotationSelectedListener(listener: OnAnnotationSelectedListener)

    fun removeOnAnnotationSelectedListener(listener: OnAnnotationSelectedListener)

    fun addOnAnnotationDeselectedListener(listener: OnAnnotationDeselectedListener)

    fun removeOnAnnotationDeselectedListener(listener: OnAnnotationDeselectedListener)

    /** Told before and after annotations are selected. */
    interface OnAnnotationSelectedListener {
        /** Asked before [annotation] is selected; `false` stops the selection. */
        fun onPrepareAnnotationSelection(
            controller: AnnotationSelectionController,
            annotation: Annotation,
            annotationCreated: Boolean
        ): Boolean

        /** Called for each annotation that was selected. */
        fun onAnnotationSelected(annotation: Annotation, annotationCreated: Boolean)

        /** Called once with all annotations of the finished selection. */
        fun onAnnotationSelectionFinished(annotations: List<Annotation>, annotationCreated: Boolean)
    }

    /** Told when an annotation is deselected, also because it was removed. */
    interface OnAnnotationDeselectedListener {
        fun onAnnotationDeselected(annotation: Annotation, annotationRemoved: Boolean)
    }
}
