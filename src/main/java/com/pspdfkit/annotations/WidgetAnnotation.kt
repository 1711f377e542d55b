package com.pspdfkit.annotations

import android.graphics.RectF

class WidgetAnnotation(pageIndex: Int, boundingBox: RectF) : Annotation(pageIndex) {
    init {
        this.boundingBox = boundingBox
    }

    override fun getType(): AnnotationType = AnnotationType.WIDGET
}
