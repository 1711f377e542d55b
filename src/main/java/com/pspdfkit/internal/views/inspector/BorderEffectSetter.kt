/*
 * Copies a border style preset's border effect and effect intensity onto an annotation, and always
 * reports a change without comparing against the current values.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.inspector.views.BorderStylePreset

/** Setter of a [BorderStylePreset] value to the annotation [Annotation.setBorderEffect] */
internal class BorderEffectSetter(private val value: BorderStylePreset) : (Annotation) -> Boolean {
    override fun invoke(annotation: Annotation): Boolean {
        annotation.borderEffectIntensity = value.borderEffectIntensity
        annotation.borderEffect = value.borderEffect
        // True is returned even if both values were already equal.
        return true
    }
}
