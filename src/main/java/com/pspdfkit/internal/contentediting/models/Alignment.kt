package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName strings are the encoded values. Renaming constants is harmless, but changing a
 * SerialName breaks decoding of existing data.
 */
@Serializable
internal enum class Alignment {
    /** Aligns the contents to the logically earlier (inline-start) edge of the container's writing mode. */
    @SerialName("begin")
    BEGIN,

    /** Aligns the contents to the logically later (inline-end) edge of the container's writing mode. */
    @SerialName("end")
    END,

    /** Centers the box's contents horizontally within its bounding box based on the element's writing mode. */
    @SerialName("center")
    CENTER,

    /** Justifies the box's contents horizontally based on the element's writing mode. */
    @SerialName("justified")
    JUSTIFIED,
}
