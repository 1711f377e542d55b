/*
 * Maps each annotation creation tool to the annotation type it produces. Several tools share a
 * type. MAGIC_INK and SIGNATURE produce ink, FREETEXT_CALLOUT produces free text, and CLOUDY and
 * MEASUREMENT_AREA_POLYGON produce polygons. IMAGE and CAMERA produce stamps, and the measurement
 * tools reuse the line, polyline, circle and square types. So toAnnotationType cannot tell tools
 * apart, and callers that need the exact tool must compare the enum value itself. Tools that
 * create nothing (NONE, ERASER and ANNOTATION_MULTI_SELECTION) all report AnnotationType.NONE.
 */
package com.pspdfkit.ui.special_mode.controller

import com.pspdfkit.annotations.AnnotationType

/**
 * The tools of annotation creation mode, one for each item of the annotation creation toolbar,
 * each with the [AnnotationType] of the annotations it creates.
 */
enum class AnnotationTool(private val annotationType: AnnotationType) {
    /** No tool is active. */
    NONE(AnnotationType.NONE),
    HIGHLIGHT(AnnotationType.HIGHLIGHT),
    STRIKEOUT(AnnotationType.STRIKEOUT),
    UNDERLINE(AnnotationType.UNDERLINE),
    SQUIGGLY(AnnotationType.SQUIGGLY),
    /**
     * The tool and type names differ here: REDACTION creates AnnotationType.REDACT.
     */
    REDACTION(AnnotationType.REDACT),
    INK(AnnotationType.INK),
    /** Ink whose strokes are turned into shapes where a shape is recognised. */
    MAGIC_INK(AnnotationType.INK),
    FREETEXT(AnnotationType.FREETEXT),
    FREETEXT_CALLOUT(AnnotationType.FREETEXT),
    NOTE(AnnotationType.NOTE),
    LINE(AnnotationType.LINE),
    SQUARE(AnnotationType.SQUARE),
    CIRCLE(AnnotationType.CIRCLE),
    POLYGON(AnnotationType.POLYGON),
    POLYLINE(AnnotationType.POLYLINE),
    /** A polygon with a cloudy border. */
    CLOUDY(AnnotationType.POLYGON),
    STAMP(AnnotationType.STAMP),
    IMAGE(AnnotationType.STAMP),
    CAMERA(AnnotationType.STAMP),
    /** Places a signature; the signature is kept as an ink annotation. */
    SIGNATURE(AnnotationType.INK),
    SOUND(AnnotationType.SOUND),
    /** Erases parts of ink annotations; it creates nothing. */
    ERASER(AnnotationType.NONE),
    /** Selects several annotations at once; it creates nothing. */
    ANNOTATION_MULTI_SELECTION(AnnotationType.NONE),
    INSTANT_COMMENT_MARKER(AnnotationType.NOTE),
    INSTANT_HIGHLIGHT_COMMENT(AnnotationType.HIGHLIGHT),
    MEASUREMENT_DISTANCE(AnnotationType.LINE),
    MEASUREMENT_PERIMETER(AnnotationType.POLYLINE),
    MEASUREMENT_AREA_POLYGON(AnnotationType.POLYGON),
    MEASUREMENT_AREA_ELLIPSE(AnnotationType.CIRCLE),
    MEASUREMENT_AREA_RECT(AnnotationType.SQUARE),
    /** Sets the scale of a page's measurements by drawing a line of known length. */
    MEASUREMENT_SCALE_CALIBRATION(AnnotationType.LINE);

    /** The type of the annotations this tool creates, [AnnotationType.NONE] for a tool that creates none. */
    fun toAnnotationType(): AnnotationType = annotationType
}
