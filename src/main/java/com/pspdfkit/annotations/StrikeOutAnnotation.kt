/*
 * Strike-out text markup over the given rects, which the rect-based base class keeps.
 */
package com.pspdfkit.annotations

import android.graphics.RectF

class StrikeOutAnnotation(pageIndex: Int, rects: List<RectF>) : BaseRectsAnnotation(pageIndex, rects) {
    override fun getType(): AnnotationType = AnnotationType.STRIKEOUT
}
