package com.pspdfkit.internal.annotations

import android.graphics.PointF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.jni.NativeAnnotation

/**
 * Attached only when both the annotation id and the page index are set.
 */
public fun NativeAnnotation.isAttached(): Boolean = annotationId != null && pageIndex != null

/** The topmost of these annotations whose box holds [point]; PDF boxes have their top above their bottom. */
internal fun List<Annotation>.topmostAt(point: PointF): Annotation? =
    lastOrNull { it.boundingBox.let { box -> point.x in box.left..box.right && point.y in box.bottom..box.top } }
