package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

/** Setter of a color [ARGB] int value to the annotation fill color */
internal class FillColorSetter(private val value: Int) : (Annotation) -> Boolean {
    /**
     * Always reports a change, even when the fill color already matches.
     */
    override fun invoke(annotation: Annotation): Boolean {
        annotation.fillColor = value
        return true
    }
}
