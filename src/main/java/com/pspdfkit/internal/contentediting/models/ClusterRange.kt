package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/** A range of a text block's clusters (characters), [begin] included and [end] not. */
@Serializable
internal class ClusterRange(
    val begin: Int,
    val end: Int,
)
