package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

/** Setter of a color [ARGB] int value to the annotation color */
internal class ForegroundColorSetter(private val value: Int) : (Annotation) -> Boolean {
    /**
     * Always reports a change, even when the color already matches.
     */
    override fun invoke(annotation: Annotation): Boolean {
        annotation.color = value
        return true
    }
}
