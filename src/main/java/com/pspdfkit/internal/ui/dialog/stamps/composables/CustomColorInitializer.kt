/*
 * An object that implements a function type, so it can be passed wherever a () -> MutableIntState
 * factory is expected and called like a function.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.pspdfkit.internal.utilities.PresentationUtils

/**
 * Each invoke creates a new state, so callers never share one; it starts at the third default
 * custom stamp colour.
 */
internal object CustomColorInitializer : () -> MutableIntState {
    override fun invoke() = mutableIntStateOf(PresentationUtils.ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS[2])

}
