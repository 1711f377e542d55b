/*
 * Applies one of two builders to the receiver by a flag; the default false branch returns it
 * unchanged.
 */
package com.pspdfkit.compose.modifier

import androidx.compose.ui.Modifier

public inline fun Modifier.conditional(
    condition: Boolean,
    ifTrue: Modifier.() -> Modifier,
    ifFalse: Modifier.() -> Modifier = { this },
): Modifier =
    if (condition) {
        ifTrue(this)
    } else {
        ifFalse(this)
    }
