@file:JvmName("RoundedRectPathFactory")

package com.pspdfkit.internal.annotations.shapes.helpers

import android.graphics.Path
import android.graphics.RectF
import com.pspdfkit.internal.utilities.MathUtils

// Offset factor of the Bezier control points used to approximate the rounded corners.
private const val PATH_FILL_FACTOR = 1 - 0.5522847f

/**
 * Creates quadrilateral path with rounded corners with rx and ry radii with a 3rd order Bezier
 * curve.
 *
 * @param rect rectangle to create path for.
 * @param rx radius along the X-axis in points.
 * @param ry radius along the Y-axis in points.
 * @param out optional output parameter for [Path]. If not provided the new path will be
 * created.
 * @return created or modified path that was passed in the [out] parameter.
 */
fun createRoundedRectPath(rect: RectF, rx: Float, ry: Float, out: Path?): Path {
    val rectXStart = rect.left
    val rectYStart = rect.top
    val rectXEnd = rect.right
    val rectYEnd = rect.bottom
    // Radii are capped at half the side so opposite corners never overlap, and negative radii
    // become 0. For example, width 10 with rx 8 gives 5.
    val controlPointRx = MathUtils.clamp(rx, 0f, (rectXEnd - rectXStart) / 2f)
    val controlPointRy = MathUtils.clamp(ry, 0f, (rectYEnd - rectYStart) / 2f)
    val path = out ?: Path()

    // If there's no rounding, create a normal rect.
    if (controlPointRx == 0f && controlPointRy == 0f) {
        // The plain rect starts at the bottom-left and runs in the same direction as the rounded
        // path.
        path.moveTo(rectXStart, rectYEnd)
        path.lineTo(rectXStart, rectYStart)
        path.lineTo(rectXEnd, rectYStart)
        path.lineTo(rectXEnd, rectYEnd)
        path.close()
        return path
    }
    // The offset is measured from the rect edge toward the corner. For example, a radius of 10
    // puts the control point 4.477 from the edge.
    val controlPointRxNormalized = controlPointRx * PATH_FILL_FACTOR
    val controlPointRyNormalized = controlPointRy * PATH_FILL_FACTOR
    // Starts on the bottom edge just past the bottom-left corner. Corners are then traced
    // bottom-left, top-left, top-right, bottom-right.
    path.moveTo(rectXStart + controlPointRx, rectYEnd)
    path.cubicTo(
        rectXStart + controlPointRxNormalized,
        rectYEnd,
        rectXStart,
        rectYEnd - controlPointRyNormalized,
        rectXStart,
        rectYEnd - controlPointRy,
    )
    path.lineTo(rectXStart, rectYStart + controlPointRy)
    path.cubicTo(
        rectXStart,
        rectYStart + controlPointRyNormalized,
        rectXStart + controlPointRxNormalized,
        rectYStart,
        rectXStart + controlPointRx,
        rectYStart,
    )
    path.lineTo(rectXEnd - controlPointRx, rectYStart)
    path.cubicTo(
        rectXEnd - controlPointRxNormalized,
        rectYStart,
        rectXEnd,
        rectYStart + controlPointRyNormalized,
        rectXEnd,
        rectYStart + controlPointRy,
    )
    path.lineTo(rectXEnd, rectYEnd - controlPointRy)
    path.cubicTo(
        rectXEnd,
        rectYEnd - controlPointRyNormalized,
        rectXEnd - controlPointRxNormalized,
        rectYEnd,
        rectXEnd - controlPointRx,
        rectYEnd,
    )
    path.lineTo(rectXStart + controlPointRx, rectYEnd)
    path.close()
    return path
}
