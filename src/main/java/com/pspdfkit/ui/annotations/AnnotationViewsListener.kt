package com.pspdfkit.ui.annotations

import android.widget.EditText
import com.pspdfkit.annotations.Annotation

/** Told about the views that the viewer creates for annotations. */
fun interface AnnotationViewsListener {
    /** An [editText] was created to edit the text of [annotation]. */
    fun onAnnotationEditTextViewCreated(annotation: Annotation, editText: EditText)
}
