/*
 * Four kinds of value a text field accepts after its script.
 */
package com.pspdfkit.forms

/** The kind of value a text field takes, after its keystroke script. */
enum class TextInputFormat {
    NORMAL,
    NUMBER,
    DATE,
    TIME,
}
