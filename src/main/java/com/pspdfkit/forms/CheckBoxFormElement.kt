/*
 * A check box element whose one action, toggling, goes straight to the native field.
 */
package com.pspdfkit.forms

import com.pspdfkit.annotations.WidgetAnnotation

class CheckBoxFormElement internal constructor(formField: FormField, annotation: WidgetAnnotation) : FormElement(formField, annotation) {

    /** Checks the box when unchecked and unchecks it when checked; true when it changed. */
    fun toggleSelection(): Boolean = nativeFormField.toggleSelection()
}
