package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

/** Setter of a float value to the annotation alpha */
internal class AlphaSetter(private val newAlpha: Float) : (Annotation) -> Boolean {
    /**
     * Reports false when the alpha already matches exactly, so callers can tell that nothing
     * changed.
     */
    override fun invoke(annotation: Annotation): Boolean {
        return if (annotation.alpha != newAlpha) {
            annotation.alpha = newAlpha
            true
        } else {
            false
        }
    }
}
