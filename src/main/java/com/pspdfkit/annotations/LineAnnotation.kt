package com.pspdfkit.annotations

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.jni.NativeAnnotation

/** A straight line between two points, with the shapes of its ends. */
class LineAnnotation(pageIndex: Int, start: PointF, end: PointF) : Annotation(pageIndex) {
    override fun getType(): AnnotationType = AnnotationType.LINE

    /** Setting the points moves the bounding box around them, half the line width out. */
    var points: Pair<PointF, PointF>
        get() = getProperty(NativeAnnotation.PROPERTY_LINE, List::class.java)?.let { (it[0] as PointF) to (it[1] as PointF) }
            ?: (PointF() to PointF())
        set(value) {
            val (start, end) = value
            setProperty(NativeAnnotation.PROPERTY_LINE, listOf(PointF(start.x, start.y), PointF(end.x, end.y)))
            val pad = borderWidth / 2
            boundingBox = RectF(minOf(start.x, end.x) - pad, maxOf(start.y, end.y) + pad, maxOf(start.x, end.x) + pad, minOf(start.y, end.y) - pad)
        }

    var lineEnds: Pair<LineEndType, LineEndType>
        @Suppress("UNCHECKED_CAST")
        get() = getProperty(NativeAnnotation.PROPERTY_LINE_ENDS, Pair::class.java) as Pair<LineEndType, LineEndType>?
            ?: (LineEndType.NONE to LineEndType.NONE)
        set(value) = setProperty(NativeAnnotation.PROPERTY_LINE_ENDS, value)

    init {
        points = start to end
    }
}
