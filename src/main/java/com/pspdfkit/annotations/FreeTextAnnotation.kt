package com.pspdfkit.annotations

import android.graphics.RectF
import com.pspdfkit.internal.jni.NativeAnnotation

/** Text written on the page inside the bounding box. */
class FreeTextAnnotation(pageIndex: Int, boundingBox: RectF, contents: String?) : Annotation(pageIndex) {
    override fun getType(): AnnotationType = AnnotationType.FREETEXT

    /** The font size in points. */
    var textSize: Float
        get() = getProperty(NativeAnnotation.PROPERTY_TEXT_SIZE, Float::class.javaObjectType) ?: DEFAULT_TEXT_SIZE
        set(value) = setProperty(NativeAnnotation.PROPERTY_TEXT_SIZE, value)

    init {
        this.boundingBox = boundingBox
        this.contents = contents
        textSize = DEFAULT_TEXT_SIZE
    }

    private companion object {
        const val DEFAULT_TEXT_SIZE = 12f
    }
}
