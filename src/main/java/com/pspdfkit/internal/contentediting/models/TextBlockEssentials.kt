package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/** What a page's text-block query gives before the blocks are parsed in full. */
@Serializable
internal class TextBlockEssentials(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID,
)
