/*
 * Splits ink lines wherever a point lies within half the stroke width plus the adjustment of any
 * erased point, and drops those points. Distances are compared squared, so no square roots are
 * taken. A line with no hits is kept as it is. Otherwise each surviving run of points becomes its
 * own line.
 */
@file:JvmName("EraserHelper")

package com.pspdfkit.internal.annotations.shapes.helpers

import android.graphics.PointF
import com.pspdfkit.internal.utilities.MathUtils
import kotlin.math.pow

/**
 * Erases parts of lines that are near erased points.
 */
fun eraseLines(
    lines: List<List<PointF>>,
    strokeWidth: Float,
    adjustmentConstant: Float,
    vararg erasedPoints: PointF,
): List<List<PointF>> {
    // Squared so it compares directly with getDistanceBetweenPointsSqr. For example, width 4 and
    // constant 1 give 9.
    val allowedDistance = (strokeWidth / 2f + adjustmentConstant).pow(2)
    // Filter out erased ink points first.
    val newLines = ArrayList<List<PointF>>(lines.size)
    // Reused for every line and cleared per line, so it only holds the current line's indexes.
    val removeIndexes = ArrayList<Int>()
    for (inkPoints in lines) {
        removeIndexes.clear()
        for ((inkPointIndex, inkPoint) in inkPoints.withIndex()) {
            // any stops at the first erased point in range, so each index is added once and the
            // list stays ascending.
            erasedPoints.any { erasedPoint ->
                val distance = MathUtils.getDistanceBetweenPointsSqr(
                    inkPoint.x,
                    inkPoint.y,
                    erasedPoint.x,
                    erasedPoint.y,
                )
                if (distance < allowedDistance) {
                    removeIndexes.add(inkPointIndex)
                    return@any true
                }
                false
            }
        }
        if (removeIndexes.isEmpty()) {
            newLines.add(inkPoints)
        } else {
            // The fold carries the start of the current surviving run. For 6 points with removed
            // [1, 2], it adds 0..1, skips the empty 2..2 and returns 3. The tail 3..6 is then
            // added.
            val tailStartIndex = removeIndexes.fold(0) { startIndex, removeIndex ->
                if (removeIndex - startIndex > 0) {
                    newLines.add(inkPoints.subList(startIndex, removeIndex))
                }
                removeIndex + 1
            }
            if (tailStartIndex < inkPoints.size) {
                newLines.add(inkPoints.subList(tailStartIndex, inkPoints.size))
            }
        }
    }
    return newLines
}
