/*
 * Keeps one application context in a volatile field. getApplicationContext throws
 * IllegalStateException until setApplicationContext has run.
 */
package com.pspdfkit.internal.utilities

import android.content.Context

/** Holds the application context for code that runs without a context of its own. */
object ApplicationContextProvider {
    @Volatile
    private var applicationContext: Context? = null

    /** Called when the viewer starts; keeps the application context of [context]. */
    @JvmStatic
    fun setApplicationContext(context: Context) {
        // Falls back to the given context when it reports no application context.
        applicationContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun getApplicationContext(): Context =
        checkNotNull(applicationContext) { "No application context: the viewer has not started." }
}
