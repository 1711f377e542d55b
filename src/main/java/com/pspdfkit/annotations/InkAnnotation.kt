package com.pspdfkit.annotations

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.jni.NativeAnnotation

/** Free-hand lines; setting them moves the bounding box around them, half the line width out. */
class InkAnnotation(pageIndex: Int) : Annotation(pageIndex) {
    override fun getType(): AnnotationType = AnnotationType.INK

    var lines: List<List<PointF>>
        get() = getProperty(NativeAnnotation.PROPERTY_LINES, List::class.java)?.map { line -> (line as List<*>).map { PointF((it as PointF).x, it.y) } } ?: emptyList()
        set(value) {
            setProperty(NativeAnnotation.PROPERTY_LINES, value.map { line -> line.map { PointF(it.x, it.y) } })
            val points = value.flatten()
            if (points.isNotEmpty()) {
                val pad = lineWidth / 2
                boundingBox = RectF(points.minOf { it.x } - pad, points.maxOf { it.y } + pad, points.maxOf { it.x } + pad, points.minOf { it.y } - pad)
            }
        }

    var lineWidth: Float
        get() = borderWidth
        set(value) {
            borderWidth = value
        }
}
