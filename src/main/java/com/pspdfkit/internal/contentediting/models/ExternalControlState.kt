package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/** The part of a text block's state that the editor sets and the engine lays the block out by. */
@Serializable
internal data class ExternalControlState(
    val anchor: Vec2,
    val maxWidth: Float?,
    val alignment: Alignment,
    val lineSpacingFactor: Float?,
)
