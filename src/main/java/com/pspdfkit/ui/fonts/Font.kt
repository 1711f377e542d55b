package com.pspdfkit.ui.fonts

import android.graphics.Typeface

/**
 * A font offered where fonts are chosen, known by its [name]; [defaultTypeface] previews it when
 * one is known.
 */
public open class Font @JvmOverloads constructor(
    public val name: String,
    public val defaultTypeface: Typeface? = null
)
