/*
 * Base of combo and list boxes. Options and selection are read from the native field on every
 * access, and each option's text is wrapped in a FormOption.
 */
package com.pspdfkit.forms

import com.pspdfkit.annotations.WidgetAnnotation

/** One option of a choice field, shown as [label]. */
class FormOption(val label: String)

/** A combo box or list box. */
abstract class ChoiceFormElement internal constructor(formField: FormField, annotation: WidgetAnnotation) : FormElement(formField, annotation) {

    /**
     * Builds new FormOption objects on each read, so two reads give equal labels but different
     * instances.
     */
    val options: List<FormOption>
        get() = nativeFormField.options.map { FormOption(it) }

    /** The indexes in [options] of the selected options. */
    var selectedIndexes: List<Int>
        get() = nativeFormField.selectedIndexes
        set(value) {
            nativeFormField.selectedIndexes = value
        }
}
