package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

/** Setter of a float value to the annotation alpha */
internal class AlphaSetter(private val newAlpha: Float) : (Annotation) -> Boolean {
    /**
     * Reports false when the alpha already matches exactly, so callers can tell that nothing
     * changed.
     */
    override fun invoke(it: Annotation): Boolean {
        return if (it.alpha != newAlpha) {
            it.alpha = newAlpha
            true
        } else {
            false
        }
    }
}
