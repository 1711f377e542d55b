/*
 * Holds one static lookup that sorts annotation types by how they appear on a page; @JvmStatic
 * lets Java call it without the instance.
 */
package com.pspdfkit.internal.views.page.helpers

import com.pspdfkit.annotations.AnnotationType

object OverlayModeUtils {
    /** Notes, files, sounds and free texts are drawn by views of their own; every other type is rendered. */
    @JvmStatic
    fun hasRenderedAnnotationView(type: AnnotationType): Boolean =
        type != AnnotationType.NOTE && type != AnnotationType.FILE && type != AnnotationType.SOUND && type != AnnotationType.FREETEXT
}
