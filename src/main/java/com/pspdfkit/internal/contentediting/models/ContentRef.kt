package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/** The text of a text block at one of its versions, whole or in [range]. */
@Serializable
internal class ContentRef(
    @Serializable(with = UUIDSerializer::class)
    val textBlockId: UUID,
    val version: Int,
    val range: ClusterRange? = null,
)
