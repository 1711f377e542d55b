/*
 * Serializable enum that selects character mode or word mode for selection ranges.
 */
package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class SelectionRangeMode {
    /**
     * Serial names are lowercase, unlike the constant names.
     */
    @SerialName("characters")
    CHARACTERS,
    @SerialName("words")
    WORDS
}
