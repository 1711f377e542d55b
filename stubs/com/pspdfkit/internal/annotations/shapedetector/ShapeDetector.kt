// Stand-in for the native engine's shape detector (the magic ink tool's recogniser of drawn shapes). No shape
// recogniser is available here, so it reports itself unsupported and Features keeps the magic ink tool off.
package com.pspdfkit.internal.annotations.shapedetector

object ShapeDetector {
    @JvmStatic
    fun isSupported(): Boolean = false
}
