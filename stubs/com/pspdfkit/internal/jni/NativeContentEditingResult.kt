// Stand-in for the native PDF engine's answer to a content-editing command (see NativeContentEditor).
package com.pspdfkit.internal.jni

/** The engine's answer to a [NativeContentEditingCommand]: the result as JSON, or an error message; a rendering's ARGB
 * pixels, row by row. */
class NativeContentEditingResult(
    val jsonResult: String?,
    val errorMessage: String?,
    val pixels: IntArray? = null,
) {
    val isError: Boolean get() = jsonResult == null
}
