/*
 * Applies a fixed integer thickness to an annotation through PresentationUtils, passing the page
 * size and annotation configuration read from the factory's controller fragment.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

/** Setter of a int value to the annotation thickness. */
internal class ThicknessSetter(private val value: Int, private val factory: AnnotationEditingInspectorFactory) : (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        // The page size is null when the fragment has no document; the result is what
        // setAnnotationThickness reports.
        return PresentationUtils.setAnnotationThickness(
            annotation,
            value,
            factory.controller.fragment.document?.getPageSize(annotation.pageIndex),
            factory.controller.fragment.annotationConfiguration,
        )
    }
}
