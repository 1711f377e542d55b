/*
 * Adapts a plain Kotlin lambda to AnnotationManager.OnAnnotationDeselectedListener. It passes the
 * deselected annotation and the removal flag straight through, with no filtering or added state.
 */
package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

internal class OnAnnotationDeselectedListenerImpl(
    val deselectionCallback: ((annotation: Annotation, annotationRemoved: Boolean) -> Unit)
) : AnnotationManager.OnAnnotationDeselectedListener {

    override fun onAnnotationDeselected(annotation: Annotation, annotationRemoved: Boolean) {
        deselectionCallback(annotation, annotationRemoved)
    }
}
