package com.pspdfkit.internal.views.annotations

import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle

/** The handle an edit started on: a scale handle, or the index of an edit handle (a point of a line or polygon). */
class EditModeHandle(
    val scaleHandle: ScaleHandle?,
    val editHandle: Int = AnnotationSelection.NO_EDIT_HANDLE,
)
