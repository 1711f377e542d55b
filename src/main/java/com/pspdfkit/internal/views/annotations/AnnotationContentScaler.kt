/*
 * Lets the selection ask, for each edit and touch event, whether resizing should scale the
 * annotation's content, and then applies that scaling from the old box to the new one.
 */
package com.pspdfkit.internal.views.annotations

import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.model.PdfRect

/** Scales an annotation's content (e.g. its font size) when the selection resizes its box. */
interface AnnotationContentScaler {
    /** Whether this edit, at this event, scales the content. */
    fun isContentScalingAvailable(annotation: Annotation, mode: EditMode, configuration: PdfConfiguration, motionEvent: MotionEvent?): Boolean

    fun scale(annotation: Annotation, oldBoundingBox: PdfRect, newBoundingBox: PdfRect)
}
