/*
 * Float helpers and the geometry of a rectangle rotated about the origin, all stateless.
 * getRotatedSize gives the axis-aligned box of the rotated rectangle. getCornersOfRotatedRect
 * gives its corners. Rotations are in degrees. equal uses a fixed tolerance meant for results of
 * such trigonometry.
 */
package com.pspdfkit.internal.utilities

import android.graphics.PointF
import com.pspdfkit.utils.Size
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** Small numeric and geometric helpers. */
object MathUtils {
    /** Tolerance of [equal], enough for values that went through a rotation. */
    private const val EPSILON = 1e-3f

    @JvmStatic
    fun max(a: Float, b: Float): Float = kotlin.math.max(a, b)

    @JvmStatic
    fun min(a: Float, b: Float): Float = kotlin.math.min(a, b)

    /** [value] limited to [min]..[max]; when the range is empty, [min] wins. */
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = kotlin.math.max(min, kotlin.math.min(value, max))

    /** Whether [a] and [b] are equal up to rounding errors. */
    @JvmStatic
    fun equal(a: Float, b: Float): Boolean = abs(a - b) < EPSILON

    /**
     * Leaves out the square root, so compare the result with a squared threshold; from (0, 0) to
     * (3, 4) it is 25.
     */
    @JvmStatic
    fun getDistanceBetweenPointsSqr(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        return dx * dx + dy * dy
    }

    /** The size of the bounding box of a [size] rectangle rotated by [rotation] degrees. */
    @JvmStatic
    fun getRotatedSize(size: Size, rotation: Int): Size {
        // Absolute sine and cosine keep both extents positive for any rotation: 100 x 50 gives 50
        // x 100 at 90 degrees and about 106.1 x 106.1 at 45 degrees.
        val radians = Math.toRadians(rotation.toDouble())
        val cos = abs(cos(radians))
        val sin = abs(sin(radians))
        return Size(
            (size.width * cos + size.height * sin).toFloat(),
            (size.width * sin + size.height * cos).toFloat(),
        )
    }

    /**
     * The corners of a [size] rectangle centred on the origin after a rotation by [rotation] degrees
     * counter-clockwise on the page, given with y downwards, so in counter-clockwise order there:
     * top left, top right, bottom right, bottom left.
     */
    @JvmStatic
    fun getCornersOfRotatedRect(size: Size, rotation: Int): Array<PointF> {
        val radians = Math.toRadians(rotation.toDouble())
        val cos = cos(radians)
        val sin = sin(radians)
        val halfWidth = size.width / 2
        val halfHeight = size.height / 2
        val corners = arrayOf(
            PointF(-halfWidth, halfHeight),
            PointF(halfWidth, halfHeight),
            PointF(halfWidth, -halfHeight),
            PointF(-halfWidth, -halfHeight),
        )
        for (corner in corners) {
            val x = corner.x
            val y = corner.y
            // Rotates counter-clockwise in y-up coordinates and then negates y to make it y-down.
            // For a 4 x 2 rectangle at 90 degrees, the corner (-2, 1) becomes (-1, 2), so the top
            // left moves to the bottom left.
            corner.set((x * cos - y * sin).toFloat(), -(x * sin + y * cos).toFloat())
        }
        return corners
    }
}
