// Stands in for the native engine's result of a call that can fail (a JNI class of the engine): a value, or an error.
package com.pspdfkit.internal.jni

class NativeError(val errorMessage: String)

class NativeResult<T> private constructor(val value: T?, val error: NativeError?) {
    val hasError: Boolean
        get() = error != null

    companion object {
        @JvmStatic
        fun <T> success(value: T): NativeResult<T> = NativeResult(value, null)

        @JvmStatic
        fun <T> failure(errorMessage: String): NativeResult<T> = NativeResult(null, NativeError(errorMessage))
    }
}
