/*
 * Maps a widget annotation to the form element class that matches its native field's type,
 * returning null as soon as a step finds nothing.
 */
package com.pspdfkit.internal.forms

import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.forms.CheckBoxFormElement
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.FormField
import com.pspdfkit.forms.ListBoxFormElement
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.forms.RadioButtonFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.internal.jni.NativeFormField
import com.pspdfkit.internal.jni.NativeFormType

/**
 * The form element of the field that [widget] shows, or null while the widget is on no page or belongs to no field
 * of a kind that has an element here (signature fields have none).
 */
internal fun createFormElement(widget: WidgetAnnotation): FormElement? {
    // A widget that is not attached to a document has no field to look up.
    val document = widget.internal.internalDocument ?: return null
    val nativeAnnotation = widget.internal.nativeAnnotation ?: return null
    // The engine looks up the field through the widget's native annotation and gives null when it
    // finds none.
    val nativeFormField = NativeFormField.getFormField(document.nativeDocument, nativeAnnotation) ?: return null
    // A new FormField wraps the native field on every call, so two calls give two separate
    // wrappers.
    val formField = FormField(nativeFormField)
    // The native type alone picks the class; types without a case here give null.
    return when (nativeFormField.type) {
        NativeFormType.TEXT -> TextFormElement(formField, widget)
        NativeFormType.CHECKBOX -> CheckBoxFormElement(formField, widget)
        NativeFormType.RADIOBUTTON -> RadioButtonFormElement(formField, widget)
        NativeFormType.COMBOBOX -> ComboBoxFormElement(formField, widget)
        NativeFormType.LISTBOX -> ListBoxFormElement(formField, widget)
        NativeFormType.PUSHBUTTON -> PushButtonFormElement(formField, widget)
        else -> null
    }
}
