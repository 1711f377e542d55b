package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

/** Setter of a color [ARGB] int value to the annotation outline color */
internal class OutlineColorSetter(private val value: Int) : (Annotation) -> Boolean {
    /**
     * Always reports a change, whatever setAnnotationOutlineColor does with the value.
     */
    override fun invoke(annotation: Annotation): Boolean {
        PresentationUtils.setAnnotationOutlineColor(annotation, value)
        return true
    }
}
