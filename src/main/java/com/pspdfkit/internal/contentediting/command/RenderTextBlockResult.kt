package com.pspdfkit.internal.contentediting.command

import android.graphics.Bitmap
import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** A text block drawn for the view: the [bitmap] goes with its top-left corner at ([left], [top]) view pixels. */
@Serializable
internal class RenderTextBlockResult(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID,
    val left: Int,
    val top: Int,
    val width: Int,
    val height: Int,
) {
    /** Set from the engine's pixels once the result is read. */
    @Transient
    var bitmap: Bitmap? = null
}
