/*
 * Replaces only the start of an annotation's line-end pair with a fixed type while keeping the
 * current end, and on success stores that kept end in a shared reference the caller passes in.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.internal.utilities.PresentationUtils

import kotlin.jvm.internal.Ref

/** Setter of a [LineEndType] value to the start part of the annotation line ends pair. */
internal class StartLineEndSetter(private val value: LineEndType, private val endLineEnd: Ref.ObjectRef<LineEndType>) : (Annotation) -> Boolean {
    override fun invoke(annotation: Annotation): Boolean {
        val lineEnds = PresentationUtils.getLineEnds(annotation)
        // When getLineEnds yields null, nothing is written and false is returned.
        return lineEnds?.let { lineEnds ->
            if (PresentationUtils.setLineEnds(annotation, value, lineEnds.second)) {
                // The shared reference changes only after setLineEnds reports success, so a failed
                // edit leaves it holding its earlier value.
                endLineEnd.element = lineEnds.second
                true
            } else {
                false
            }
        } ?: false
    }
}
