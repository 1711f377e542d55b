/*
 * Lets the integrator choose, per annotation, whether it is drawn from the document's appearance
 * stream or by a platform view.
 */
package com.pspdfkit.ui.rendering

import com.pspdfkit.annotations.Annotation

/** Decides per annotation how its view over the page draws it. */
fun interface AnnotationOverlayRenderStrategy {
    fun getOverlayRenderStrategy(annotation: Annotation): Strategy

    enum class Strategy {
        /** The annotation is drawn as the document renders it (its appearance stream). */
        AP_STREAM_RENDERING,

        /** The annotation is drawn by a view of its own, where its type has one. */
        PLATFORM_RENDERING,
    }
}
