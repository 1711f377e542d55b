/*
 * A singleton factory whose every call returns a new Compose mutable boolean state that starts as
 * true.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object IsTimeCheckedInitializer : () -> MutableState<Boolean> {
    override operator fun invoke(): MutableState<Boolean> = mutableStateOf(value = true)
}
