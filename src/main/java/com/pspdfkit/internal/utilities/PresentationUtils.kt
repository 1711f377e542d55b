/*
 * Stateless helpers that the selection and the inspector use to ask how an annotation may be
 * edited and to write property changes. Each query branches on the annotation's subclass or type,
 * so an unsupported type gets false, null or an empty list instead of an exception. Each setter
 * that returns a Boolean returns true only when it wrote a new value, and it leaves other
 * annotation types untouched. getPoints and setPoints form a pair: the points an editor reads from
 * one are the points it writes back through the other.
 */
package com.pspdfkit.internal.utilities

import android.graphics.Color
import android.graphics.PointF
import androidx.annotation.ColorInt
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.utils.Size

/**
 * How annotations are presented in lists and pickers, how they behave in the editing user interface, and the property
 * changes that the inspector makes.
 */
object PresentationUtils {
    /** The colour that stands for the annotation: its colour, or its fill where it has no colour. */
    @JvmStatic
    @ColorInt
    fun getAnnotationColor(annotation: Annotation): Int =
        if (Color.alpha(annotation.color) != 0) annotation.color else annotation.fillColor

    /** The colours that the custom stamp creator offers, five to a row; the third is preselected. */
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS: IntArray = intArrayOf(
        Color.rgb(0x00, 0x00, 0x00),
        Color.rgb(0xD3, 0x2F, 0x2F),
        Color.rgb(0x2B, 0x5B, 0xA8),
        Color.rgb(0x38, 0x8E, 0x3C),
        Color.rgb(0xF5, 0x7C, 0x00),
    )

    /**
     * Read-only annotations, annotations of type NONE and links are never editable; any other
     * annotation is, whatever its other flags.
     */
    @JvmStatic
    fun isAnnotationEditable(annotation: Annotation): Boolean =
        !annotation.hasFlag(AnnotationFlags.READONLY) && annotation.type != AnnotationType.NONE && annotation.type != AnnotationType.LINK

    /** Locked annotations stay where they are. */
    @JvmStatic
    fun isAnnotationDraggable(annotation: Annotation): Boolean = !annotation.hasFlag(AnnotationFlags.LOCKED)

    /** The points that edit handles move: a line's two ends, or a callout's line. */
    @JvmStatic
    fun getPoints(annotation: Annotation): List<PointF> = when (annotation) {
        is LineAnnotation -> annotation.points.let { listOf(it.first, it.second) }
        is FreeTextAnnotation -> annotation.callOutPoints
        else -> emptyList()
    }

    /** Sets the points that [getPoints] hands out; the box follows them. */
    @JvmStatic
    fun setPoints(annotation: Annotation, points: List<PointF>, @Suppress("UNUSED_PARAMETER") notifyChange: Boolean) {
        // A line takes the first two points and ignores the rest; with fewer than two, nothing
        // changes. Types other than line and free text are left as they are.
        when (annotation) {
            is LineAnnotation -> if (points.size >= 2) annotation.points = points[0] to points[1]
            is FreeTextAnnotation -> annotation.callOutPoints = points
            else -> Unit
        }
    }

    /**
     * Only free texts with the callout intent count; a free text with any other intent does not.
     */
    @JvmStatic
    fun isAnnotationStyleCallout(annotation: Annotation): Boolean =
        annotation is FreeTextAnnotation && annotation.intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT

    /** Lines are edited by their ends; they show no box. */
    @JvmStatic
    fun hasSelectionBoundingBox(annotation: Annotation): Boolean =
        annotation.type != AnnotationType.LINE && annotation.type != AnnotationType.POLYLINE

    /** Stamps keep their aspect ratio when resized. */
    @JvmStatic
    fun shouldMaintainAnnotationAspectRatio(annotation: Annotation): Boolean = annotation.type == AnnotationType.STAMP

    /** Shapes and stamps snap to their original aspect ratio when resized close to it. */
    @JvmStatic
    fun shouldSnapToResizeGuides(annotation: Annotation): Boolean =
        annotation.type == AnnotationType.SQUARE || annotation.type == AnnotationType.CIRCLE || annotation.type == AnnotationType.STAMP

    /**
     * Null for anything but a line annotation.
     */
    @JvmStatic
    fun getLineEnds(annotation: Annotation): Pair<LineEndType, LineEndType>? = (annotation as? LineAnnotation)?.lineEnds

    /** True when the annotation has line ends, which are then set. */
    @JvmStatic
    fun setLineEnds(annotation: Annotation, start: LineEndType, end: LineEndType): Boolean {
        // A non-line annotation is left unchanged and reports false.
        if (annotation !is LineAnnotation) return false
        annotation.lineEnds = start to end
        return true
    }

    /**
     * Only free text and redaction annotations take an outline colour here; others ignore the
     * call.
     */
    @JvmStatic
    fun setAnnotationOutlineColor(annotation: Annotation, color: Int) {
        when (annotation) {
            is FreeTextAnnotation -> annotation.outlineColor = color
            is RedactionAnnotation -> annotation.outlineColor = color
            else -> Unit
        }
    }

    @JvmStatic
    fun setAnnotationOverlayText(annotation: Annotation, text: String): Boolean {
        // Returns false both for a non-redaction annotation and for text equal to the current
        // text, so a true result always means a write happened.
        if (annotation !is RedactionAnnotation || annotation.overlayText == text) return false
        annotation.overlayText = text
        return true
    }

    @JvmStatic
    fun setAnnotationRepeatOverlayText(annotation: Annotation, repeat: Boolean): Boolean {
        // Same rule as for the overlay text: false when the type differs or the flag already has
        // this value.
        if (annotation !is RedactionAnnotation || annotation.repeatOverlayText == repeat) return false
        annotation.repeatOverlayText = repeat
        return true
    }

    /** The page size and the configuration are those of the annotation's page and viewer. */
    @JvmStatic
    fun setAnnotationFont(annotation: Annotation, font: Font, pageSize: Size?, configuration: AnnotationConfigurationRegistry): Boolean {
        // Fonts are compared and stored by name only.
        if (annotation !is FreeTextAnnotation || annotation.fontName == font.name) return false
        annotation.fontName = font.name
        return true
    }

    @JvmStatic
    fun setAnnotationTextSize(annotation: Annotation, textSize: Int, pageSize: Size?, configuration: AnnotationConfigurationRegistry): Boolean {
        // The Int size is compared as a float, so 12 matches a current size of 12.0 and returns
        // false.
        if (annotation !is FreeTextAnnotation || annotation.textSize == textSize.toFloat()) return false
        annotation.textSize = textSize.toFloat()
        return true
    }

    /** Sets the border or line width; a line's box grows with it. */
    @JvmStatic
    fun setAnnotationThickness(annotation: Annotation, thickness: Int, pageSize: Size?, configuration: AnnotationConfigurationRegistry): Boolean {
        // Applies to every annotation type through its border width; an unchanged width returns
        // false.
        if (annotation.borderWidth == thickness.toFloat()) return false
        annotation.borderWidth = thickness.toFloat()
        // Reassigning the unchanged points makes the line refit its box to the new width.
        if (annotation is LineAnnotation) annotation.points = annotation.points
        return true
    }
}
