// Stands in for the native engine's form field (a JNI class of the engine): a field of the document's AcroForm,
// found, read and written with Apache PDFBox 3.0.8.
package com.pspdfkit.internal.jni

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import org.apache.pdfbox.cos.COSDictionary
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.interactive.action.PDActionFactory
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox
import org.apache.pdfbox.pdmodel.interactive.form.PDField
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField

enum class NativeFormType { TEXT, CHECKBOX, RADIOBUTTON, COMBOBOX, LISTBOX, PUSHBUTTON, SIGNATURE }

/** Every change holds the document's lock and marks the document changed; values are written with their appearance. */
class NativeFormField private constructor(val document: NativeDocument, val name: String) {

    private val pdField: PDField
        get() = requireNotNull(document.pdf.documentCatalog.acroForm?.getField(name)) { "No form field $name" }

    val type: NativeFormType?
        get() = when (pdField) {
            is PDTextField -> NativeFormType.TEXT
            is PDCheckBox -> NativeFormType.CHECKBOX
            is PDRadioButton -> NativeFormType.RADIOBUTTON
            is PDComboBox -> NativeFormType.COMBOBOX
            is PDListBox -> NativeFormType.LISTBOX
            is PDPushButton -> NativeFormType.PUSHBUTTON
            is PDSignatureField -> NativeFormType.SIGNATURE
            else -> null
        }

    /** The script of the field's JavaScript action for [event], or null where it has none. */
    fun getJavaScriptAction(event: AnnotationTriggerEvent): String? = synchronized(document) { javaScriptOf(pdField.cosObject, event) }

    /** The text of a text field. */
    val text: String?
        get() = synchronized(document) { (pdField as PDTextField).value }

    /** True when the text changed. */
    fun setText(text: String): Boolean = change {
        val textField = pdField as PDTextField
        if (textField.value == text) return@change false
        textField.value = text
        true
    }

    /** The labels of a choice field's options. */
    val options: List<String>
        get() = synchronized(document) { (pdField as PDChoice).optionsDisplayValues }

    var selectedIndexes: List<Int>
        get() = synchronized(document) {
            val choice = pdField as PDChoice
            val exportValues = choice.optionsExportValues
            choice.value.map { exportValues.indexOf(it) }.filter { it >= 0 }
        }
        set(value) {
            change {
                val choice = pdField as PDChoice
                val values = value.map { choice.optionsExportValues[it] }
                // PDFBox takes a list only where several options may be chosen.
                if (values.size == 1) choice.setValue(values[0]) else choice.setValue(values)
                true
            }
        }

    /** The value of a combo box that is none of its options, or null. */
    val customText: String?
        get() = synchronized(document) {
            val choice = pdField as PDComboBox
            choice.value.firstOrNull()?.takeIf { it !in choice.optionsExportValues }
        }

    /** True when the combo box's value changed; null clears a custom value. */
    fun setCustomText(text: String?): Boolean = change {
        if (text == customText) return@change false
        val choice = pdField as PDComboBox
        if (text == null) choice.setValue(emptyList()) else choice.setValue(text)
        true
    }

    /** Checks an unchecked check box and unchecks a checked one; true when it changed. */
    fun toggleSelection(): Boolean = change {
        val checkBox = pdField as PDCheckBox
        if (checkBox.isChecked) checkBox.unCheck() else checkBox.check()
        true
    }

    /** Selects the radio button that [widget] shows; true when the selection changed. */
    fun select(widget: NativeAnnotation): Boolean = change {
        val onValue = widget.dictionary.getCOSDictionary(COSName.AP)?.getCOSDictionary(COSName.N)?.keySet()
            ?.map { it.name }?.firstOrNull { it != COSName.Off.name } ?: return@change false
        val radio = pdField as PDRadioButton
        if (radio.value == onValue) false else true.also { radio.setValue(onValue) }
    }

    private inline fun change(block: () -> Boolean): Boolean = synchronized(document) {
        block().also { if (it) document.hasUnsavedChanges = true }
    }

    companion object {
        /** The signature field whose fully qualified name is [name], or null when the document has none. */
        @JvmStatic
        fun getSignatureFormField(document: NativeDocument, name: String): NativeFormField? =
            (document.pdf.documentCatalog.acroForm?.getField(name) as? PDSignatureField)?.let { NativeFormField(document, name) }

        /** The field that [widget] belongs to, or null when it is no widget of the document's form. */
        @JvmStatic
        fun getFormField(document: NativeDocument, widget: NativeAnnotation): NativeFormField? = synchronized(document) {
            document.pdf.documentCatalog.acroForm?.fieldTree
                ?.firstOrNull { field -> field is PDTerminalField && field.widgets.any { it.cosObject === widget.dictionary } }
                ?.let { NativeFormField(document, it.fullyQualifiedName) }
        }

        /** The script of the JavaScript action in the additional actions of [dictionary] for [event]. */
        internal fun javaScriptOf(dictionary: COSDictionary, event: AnnotationTriggerEvent): String? {
            val key = when (event) {
                AnnotationTriggerEvent.FORM_CHANGED -> COSName.K
            }
            val action = dictionary.getCOSDictionary(COSName.AA)?.getCOSDictionary(key) ?: return null
            return (PDActionFactory.createAction(action) as? PDActionJavaScript)?.action
        }
    }
}
