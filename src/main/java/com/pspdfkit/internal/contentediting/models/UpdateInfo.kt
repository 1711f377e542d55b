package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/** The engine's account of a text block after a command: its content's extent, text, version and style. */
@Serializable
internal class UpdateInfo(
    override val contentRect: ContentRect,
    override val text: String,
    override val maxCharWidth: Float = 0f,
    val version: Int = 0,
    val style: TextStyle? = null,
) : UpdateInfoBase()
