package com.pspdfkit.forms

/** The kinds of form fields. */
enum class FormType { TEXT, CHECKBOX, RADIOBUTTON, COMBOBOX, LISTBOX, PUSHBUTTON, SIGNATURE }
