package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/** A point or an extent in the engine's page coordinates (origin at the page's top-left, y down). */
@Serializable
public data class Vec2(
    public val x: Float,
    public val y: Float,
)
