package com.pspdfkit.annotations.actions

/** The events on which an annotation or form field runs one of its additional actions. */
enum class AnnotationTriggerEvent {
    /** A keystroke changes the value of a form field (the field's keystroke action). */
    FORM_CHANGED,
}
