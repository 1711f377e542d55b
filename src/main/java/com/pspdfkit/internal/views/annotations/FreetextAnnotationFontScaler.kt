/*
 * Decides whether resizing a free-text annotation should also change its font size, and computes
 * that size. isContentScalingAvailable allows it only for a move gesture on the bottom-right
 * handle of an annotation with non-empty contents, and only when the configuration enables it.
 * scale then fits the text inside the new bounding box minus padding on each side, measuring with
 * the implementer's paint, and writes the result to textSize.
 */
package com.pspdfkit.internal.views.annotations

import android.graphics.Paint
import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.model.PdfRect
import com.pspdfkit.internal.utilities.calculateFittedTextSize
import com.pspdfkit.internal.utilities.getPadding

/**
 * A delegate implementing the logic for automatic font scaling of free text annotations.
 */
interface FreetextAnnotationFontScaler : AnnotationContentScaler {

    /**
     * Paint supplied by the implementer and used to measure the text while fitting.
     */
    val paintForFontScalingCalculation: Paint

    override fun isContentScalingAvailable(
        annotation: Annotation,
        mode: EditMode,
        configuration: PdfConfiguration,
        motionEvent: MotionEvent?
    ): Boolean {
        // Null or empty contents make this false before the gesture is checked.
        return annotation.contents?.isEmpty() == false
            && motionEvent != null
            && motionEvent.action == MotionEvent.ACTION_MOVE
            && configuration.selectedAnnotationFontScalingOnResizeEnabled
            && mode.editModeHandle.scaleHandle == AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT
    }

    override fun scale(annotation: Annotation, oldBoundingBox: PdfRect, newBoundingBox: PdfRect) {
        val annotationContents = annotation.contents
        if (annotationContents.isNullOrEmpty()) return
        if (annotation !is FreeTextAnnotation) return

        // A pure move with an unchanged width and height leaves textSize as it is.
        if (oldBoundingBox.width() == newBoundingBox.width() && oldBoundingBox.height() == newBoundingBox.height()) {
            // No need to scale the font if the bounding box is the same.
            return
        }

        val newTextSize = calculateFittedTextSize(
            annotationContents,
            paintForFontScalingCalculation,
            newBoundingBox.width() - (annotation.getPadding() * 2),
            newBoundingBox.height() - (annotation.getPadding() * 2),
            true,
            true,
            false
        )
        annotation.textSize = newTextSize
    }
}
