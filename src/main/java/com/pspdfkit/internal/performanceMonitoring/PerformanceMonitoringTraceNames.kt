package com.pspdfkit.internal.performanceMonitoring

import com.pspdfkit.annotations.AnnotationType

/**
 * Names of performance monitoring traces.
 */
internal object PerformanceMonitoringTraceNames {

    // Fixed trace names.
    const val UNDO = "undo"
    const val REDO = "redo"

    /**
     * Prefix of the annotation rendering trace names.
     */
    private const val ANNOTATION_RENDERING = "annotation_rendering"

    /**
     * Emits a trace name for the annotation type.
     *
     * Example output: annotation_rendering(NONE)
     */
    @JvmStatic
    fun annotationRendering(type: AnnotationType): String {
        // Uses the enum constant name as is, so renaming a constant changes the emitted trace
        // name.
        return ANNOTATION_RENDERING + "(" + type.name + ")"
    }
}
