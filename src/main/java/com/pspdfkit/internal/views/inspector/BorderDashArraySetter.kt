package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.inspector.views.BorderStylePreset

/** Setter of a [BorderStylePreset] value to the annotation [Annotation.getBorderDashArray] */
internal class BorderDashArraySetter(private val value: BorderStylePreset) : (Annotation) -> Boolean {
    /**
     * Applies only the preset's dash array and always reports a change. The style and effect are
     * applied by their own setters.
     */
    override fun invoke(annotation: Annotation): Boolean {
        annotation.borderDashArray = value.dashArray
        return true
    }
}
