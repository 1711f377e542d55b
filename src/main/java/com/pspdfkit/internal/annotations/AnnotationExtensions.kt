package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation

/**
 * Attached only when both the annotation id and the page index are set.
 */
public fun NativeAnnotation.isAttached(): Boolean = annotationId != null && pageIndex != null
