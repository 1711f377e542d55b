/*
 * Replaces only the end of an annotation's line-end pair with a fixed type while keeping the
 * current start, and on success stores that kept start in a shared reference the caller passes in.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.internal.utilities.PresentationUtils

import kotlin.jvm.internal.Ref

/** Setter of a [LineEndType] value to the end part of the annotation line ends pair. */
internal class EndLineEndSetter(private val value: LineEndType, private val startLineEnd: Ref.ObjectRef<LineEndType>) : (Annotation) -> Boolean {
    override fun invoke(annotation: Annotation): Boolean {
        val lineEnds = PresentationUtils.getLineEnds(annotation)
        // When getLineEnds yields null, nothing is written and false is returned.
        return lineEnds?.let { lineEnds ->
            if (PresentationUtils.setLineEnds(annotation, lineEnds.first, value)) {
                // The shared reference changes only after setLineEnds reports success, so a failed
                // edit leaves it holding its earlier value.
                startLineEnd.element = lineEnds.first
                true
            } else {
                false
            }
        } ?: false
    }
}
