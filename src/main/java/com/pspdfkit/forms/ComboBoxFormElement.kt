/*
 * A combo box: a choice element that can also hold free text outside its options.
 */
package com.pspdfkit.forms

import com.pspdfkit.annotations.WidgetAnnotation

class ComboBoxFormElement internal constructor(formField: FormField, annotation: WidgetAnnotation) : ChoiceFormElement(formField, annotation) {

    /** The value typed into the combo box that is none of its options, or null. */
    val customText: String?
        get() = nativeFormField.customText

    /** True when the value changed; null clears a custom value. */
    fun setCustomText(customText: String?): Boolean = nativeFormField.setCustomText(customText)
}
