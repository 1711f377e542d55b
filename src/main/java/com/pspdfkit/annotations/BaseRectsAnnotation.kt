package com.pspdfkit.annotations

import android.graphics.RectF
import com.pspdfkit.internal.jni.NativeAnnotation

/** An annotation made of rectangles, e.g. over lines of text; its box starts as the union of the rectangles. */
abstract class BaseRectsAnnotation(pageIndex: Int, rects: List<RectF>) : Annotation(pageIndex) {
    var rects: List<RectF>
        get() = getProperty(NativeAnnotation.PROPERTY_RECTS, List::class.java)?.map { RectF(it as RectF) } ?: emptyList()
        set(value) = setProperty(NativeAnnotation.PROPERTY_RECTS, value.map { RectF(it) })

    init {
        this.rects = rects
        if (rects.isNotEmpty()) {
            boundingBox = RectF(rects.minOf { it.left }, rects.maxOf { it.top }, rects.maxOf { it.right }, rects.minOf { it.bottom })
        }
    }
}
