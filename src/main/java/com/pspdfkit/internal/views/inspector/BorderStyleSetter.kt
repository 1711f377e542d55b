package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.inspector.views.BorderStylePreset

/** Setter of a [BorderStylePreset] value to the annotation [Annotation.getBorderStyle] */
internal class BorderStyleSetter(private val value: BorderStylePreset) : (Annotation) -> Boolean {
    /**
     * Always reports a change, even if the style is already set. Only the preset's border style is
     * applied here.
     */
    override fun invoke(annotation: Annotation): Boolean {
        annotation.borderStyle = value.borderStyle
        return true
    }
}
