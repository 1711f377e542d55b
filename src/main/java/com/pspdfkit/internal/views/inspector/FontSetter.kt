/*
 * Applies a chosen font to an annotation through PresentationUtils, reading the annotation's page
 * size and the annotation configuration from the factory's controller fragment each time it is
 * invoked.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.fonts.Font

/** Setter of a [Font] value to the annotation font. */
internal class FontSetter(private val selectedFont: Font, private val factory: AnnotationEditingInspectorFactory) : (Annotation) -> Boolean {
    override fun invoke(annotation: Annotation): Boolean {
        // The page size is null when the fragment has no document, and the result is whatever
        // setAnnotationFont reports.
        return PresentationUtils.setAnnotationFont(
            annotation,
            selectedFont,
            factory.controller.fragment.document?.getPageSize(annotation.pageIndex),
            factory.controller.fragment.annotationConfiguration,
        )
    }
}
