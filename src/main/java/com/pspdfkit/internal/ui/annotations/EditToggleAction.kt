/*
 * Function object that flips the shared editing flag on every invocation.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableState

internal class EditToggleAction(
    val isEditing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isEditing.value = !isEditing.value
    }
}
