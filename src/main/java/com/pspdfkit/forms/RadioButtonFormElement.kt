/*
 * A radio button that selects itself by passing its native widget to the field, returning false
 * when it has none.
 */
package com.pspdfkit.forms

import com.pspdfkit.annotations.WidgetAnnotation

class RadioButtonFormElement internal constructor(formField: FormField, annotation: WidgetAnnotation) : FormElement(formField, annotation) {

    /** Selects this button of its group; true when the selection changed. */
    fun select(): Boolean = annotation.internal.nativeAnnotation?.let { nativeFormField.select(it) } ?: false
}
