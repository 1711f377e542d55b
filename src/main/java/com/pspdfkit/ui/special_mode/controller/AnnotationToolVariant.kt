package com.pspdfkit.ui.special_mode.controller

/**
 * A named variant of an [AnnotationTool] (for example a pen and a highlighter of the ink tool),
 * each keeping its own annotation defaults. A variant without a name is the tool's default one.
 */
data class AnnotationToolVariant(val name: String? = null)
