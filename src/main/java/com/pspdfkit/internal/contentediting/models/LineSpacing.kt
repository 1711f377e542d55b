/*
 * Serializable pair of float line-spacing values, one for bottom and one for top.
 */
package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

@Serializable
public class LineSpacing(
    public val bottom: Float,
    public val top: Float
)
