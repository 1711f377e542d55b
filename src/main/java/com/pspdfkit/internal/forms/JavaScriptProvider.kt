/*
 * A single flag, on by default, that any thread may read or change without locking.
 */
package com.pspdfkit.internal.forms

/** Whether the document's JavaScript (such as the keystroke scripts of its form fields) runs. */
class JavaScriptProvider {
    @Volatile
    var isJavaScriptEnabled: Boolean = true
}
