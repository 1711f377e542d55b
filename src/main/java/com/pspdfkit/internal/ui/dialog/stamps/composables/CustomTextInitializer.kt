/*
 * A singleton factory whose every call returns a new Compose mutable state that starts as an empty
 * string.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CustomTextInitializer : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf(value = "")
}
