package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.contentediting.customserializer.ColorSerializer
import kotlinx.serialization.Serializable

/** The style of the text at the selection. */
@Serializable
internal class TextStyle(
    val faceName: String? = null,
    val size: Float? = null,
    @Serializable(with = ColorSerializer::class)
    val color: Int? = null,
)
