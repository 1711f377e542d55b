package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

/** Setter of a color [ARGB] int value picked for the line ends to the annotation fill color. */
internal class LineEndsFillColorSetter(private val value: Int) : (Annotation) -> Boolean {
    /**
     * Line end fill uses the same fill color as the annotation body. Always reports a change.
     */
    override fun invoke(annotation: Annotation): Boolean {
        annotation.fillColor = value
        return true
    }
}
