/*
 * Checks arguments at entry points, failing with an IllegalArgumentException that names the
 * argument.
 */
package com.pspdfkit.internal.utilities

/** Argument checks for public entry points. */
object Preconditions {
    /** Throws [IllegalArgumentException] naming [name] when [value] is null. */
    @JvmStatic
    fun requireArgumentNotNull(value: Any?, name: String) {
        requireNotNull(value) { "$name may not be null." }
    }
}
