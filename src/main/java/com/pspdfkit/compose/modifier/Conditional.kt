package com.pspdfkit.compose.modifier

import androidx.compose.ui.Modifier

/**
 * Picks ifTrue or ifFalse by condition; each lambda receives this modifier.
 */
public inline fun Modifier.conditional(
    condition: Boolean,
    ifTrue: Modifier.() -> Modifier,
    ifFalse: Modifier.() -> Modifier = { this },
): Modifier =
    if (condition) {
        this.then(ifTrue(this))
    } else {
        this.then(ifFalse(this))
    }
