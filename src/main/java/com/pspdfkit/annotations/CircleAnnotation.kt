/*
 * An ellipse annotation that takes its shape from the box it is given, stored as a copy.
 */
package com.pspdfkit.annotations

import android.graphics.RectF

class CircleAnnotation(pageIndex: Int, boundingBox: RectF) : Annotation(pageIndex) {
    init {
        this.boundingBox = boundingBox
    }

    override fun getType(): AnnotationType = AnnotationType.CIRCLE
}
