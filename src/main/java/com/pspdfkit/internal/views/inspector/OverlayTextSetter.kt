package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

/** Setter of a [String] value to the annotation overlay text. */
internal class OverlayTextSetter(private val value: String) : (Annotation) -> Boolean {
    /**
     * Whether the annotation changed is decided entirely by setAnnotationOverlayText.
     */
    override fun invoke(annotation: Annotation): Boolean {
        return PresentationUtils.setAnnotationOverlayText(annotation, value)
    }
}
