/*
 * Static wrappers over android.util.Log. @JvmStatic lets Java call them as PdfLog.d and so on, and
 * @JvmOverloads gives Java an e overload without the throwable.
 */
package com.pspdfkit.utils

import android.util.Log

/** The library's logger: every message goes to Android's log under the given tag. */
object PdfLog {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
