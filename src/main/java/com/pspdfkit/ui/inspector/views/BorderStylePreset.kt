package com.pspdfkit.ui.inspector.views

import com.pspdfkit.annotations.BorderEffect
import com.pspdfkit.annotations.BorderStyle

/** A border offered in the inspector: its style, dash pattern and effect. */
data class BorderStylePreset @JvmOverloads constructor(
    val borderStyle: BorderStyle,
    val borderEffect: BorderEffect = BorderEffect.NO_EFFECT,
    val borderEffectIntensity: Float = 0f,
    val dashArray: List<Int>? = null,
)
