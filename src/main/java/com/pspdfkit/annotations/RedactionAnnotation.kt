/*
 * A redaction annotation over a list of rects, which the rect-based base class keeps. Its own
 * settings are native properties read back with defaults: outline colour 0, no overlay text and no
 * repetition.
 */
package com.pspdfkit.annotations

import android.graphics.RectF
import com.pspdfkit.internal.jni.NativeAnnotation

/** Marks an area to be redacted; [overlayText] is drawn over it once redacted, repeated with [repeatOverlayText]. */
class RedactionAnnotation(pageIndex: Int, rects: List<RectF>) : BaseRectsAnnotation(pageIndex, rects) {
    override fun getType(): AnnotationType = AnnotationType.REDACT

    /**
     * Reads 0 when unset, which as an ARGB colour int is fully transparent.
     */
    var outlineColor: Int
        get() = getProperty(NativeAnnotation.PROPERTY_OUTLINE_COLOR, Int::class.javaObjectType) ?: 0
        set(value) = setProperty(NativeAnnotation.PROPERTY_OUTLINE_COLOR, value)

    var overlayText: String?
        get() = getProperty(NativeAnnotation.PROPERTY_OVERLAY_TEXT, String::class.java)
        set(value) = setProperty(NativeAnnotation.PROPERTY_OVERLAY_TEXT, value)

    var repeatOverlayText: Boolean
        get() = getProperty(NativeAnnotation.PROPERTY_REPEAT_OVERLAY_TEXT, Boolean::class.javaObjectType) ?: false
        set(value) = setProperty(NativeAnnotation.PROPERTY_REPEAT_OVERLAY_TEXT, value)
}
