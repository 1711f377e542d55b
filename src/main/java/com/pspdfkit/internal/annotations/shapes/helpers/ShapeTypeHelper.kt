/*
 * Checks types and tools: lines, polygons and polylines count as base-line annotations, and only
 * the five listed measurement tools count as measurement tools.
 */
package com.pspdfkit.internal.annotations.shapes.helpers

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

fun isBaseLineAnnotation(type: AnnotationType): Boolean =
    when (type) {
        AnnotationType.LINE, AnnotationType.POLYGON, AnnotationType.POLYLINE -> true
        else -> false
    }

fun isMeasurementTool(tool: AnnotationTool): Boolean =
    when (tool) {
        AnnotationTool.MEASUREMENT_DISTANCE,
        AnnotationTool.MEASUREMENT_PERIMETER,
        AnnotationTool.MEASUREMENT_AREA_RECT,
        AnnotationTool.MEASUREMENT_AREA_ELLIPSE,
        AnnotationTool.MEASUREMENT_AREA_POLYGON,
        -> true
        else -> false
    }
