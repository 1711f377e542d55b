package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/** A font face that text can be set in. */
@Serializable
internal class FaceListEntry(
    val faceName: String,
    val family: String,
)
