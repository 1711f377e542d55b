package com.pspdfkit.jetpack.compose.interactors

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry

/** Calls into the document view that a [DocumentState] is connected to. */
public interface DocumentConnection {
    /** Shows the page at [pageIndex]. */
    public fun setPageIndex(pageIndex: Int)

    /** Adds [annotation] to its page, and selects it when [showEditingUi] is true. */
    public fun addAnnotationToPage(annotation: Annotation, showEditingUi: Boolean)

    /** The annotation configuration of the document view. */
    public fun getAnnotationConfigurationRegistry(): AnnotationConfigurationRegistry
}
