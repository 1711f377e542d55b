package com.pspdfkit.internal.annotations.shapedetector

/** Recognises shapes in drawn ink (the magic ink tool). */
object ShapeDetector {
    /** Whether shapes can be recognised here: no shape recogniser is part of this library, so they can't. */
    @JvmStatic
    fun isSupported(): Boolean = false
}
