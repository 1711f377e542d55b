package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

/** Setter of a boolean value to the annotation repeated overlay text setting. */
internal class RepeatOverlayTextSetter(private val isSelected: Boolean) : (Annotation) -> Boolean {
    /**
     * Whether the repeat setting changed is decided entirely by setAnnotationRepeatOverlayText.
     */
    override fun invoke(annotation: Annotation): Boolean {
        return PresentationUtils.setAnnotationRepeatOverlayText(annotation, isSelected)
    }
}
