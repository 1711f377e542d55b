/*
 * Recomputes a free text callout's geometry in place, writing back the annotation's points,
 * bounding box and insets. Coordinates have top greater than bottom, so the text box is the
 * bounding box shrunk by the insets. Growing the box to fit the line means lowering left and
 * bottom and raising right and top.
 */
package com.pspdfkit.utils

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.annotations.FreeTextAnnotation

/** Geometry of free text callouts. */
object FreeTextAnnotationUtils {
    /**
     * Joins a callout's line to its text box: the last point moves to the middle of the text box's side nearest the
     * point before it, and the box grows to hold the line, with the text box kept in place through the insets.
     */
    @JvmStatic
    fun placeCallOutPoints(annotation: FreeTextAnnotation) {
        val points = annotation.callOutPoints.toMutableList()
        // A callout line needs at least two points; with fewer the annotation is left untouched.
        if (points.size < 2) return
        val box = annotation.boundingBox
        val insets = annotation.textInsets ?: RectF()
        val textBox = RectF(box.left + insets.left, box.top - insets.top, box.right - insets.right, box.bottom + insets.bottom)
        val previous = points[points.size - 2]
        val sides = listOf(
            PointF(textBox.left, textBox.centerY()),
            PointF(textBox.right, textBox.centerY()),
            PointF(textBox.centerX(), textBox.top),
            PointF(textBox.centerX(), textBox.bottom),
        )
        // Picks the side midpoint with the smallest squared distance to the previous point. For a
        // text box spanning x 100 to 200 and y 50 to 100 with the previous point at (300, 80), the
        // candidate distances are left 40025, right 10025, top 22900 and bottom 23400, so the
        // right midpoint (200, 75) is chosen.
        points[points.size - 1] = sides.minBy { (it.x - previous.x) * (it.x - previous.x) + (it.y - previous.y) * (it.y - previous.y) }
        annotation.callOutPoints = points
        val newBox = RectF(
            minOf(textBox.left, points.minOf { it.x }),
            maxOf(textBox.top, points.maxOf { it.y }),
            maxOf(textBox.right, points.maxOf { it.x }),
            minOf(textBox.bottom, points.minOf { it.y }),
        )
        annotation.boundingBox = newBox
        annotation.textInsets = RectF(textBox.left - newBox.left, newBox.top - textBox.top, newBox.right - textBox.right, textBox.bottom - newBox.bottom)
    }
}
