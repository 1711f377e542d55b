package com.pspdfkit.internal.views.annotations.selection

import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle

/** The scale handles in turning order, to find which handle of a turned page stands where. */
object RotationHelper {
    /** The corners clockwise on the screen: a shift by one is a quarter turn. */
    val cornerScaleHandles = listOf(ScaleHandle.TOP_LEFT, ScaleHandle.TOP_RIGHT, ScaleHandle.BOTTOM_RIGHT, ScaleHandle.BOTTOM_LEFT)

    /** The sides clockwise: a shift by two gives the opposite side. */
    val sideScaleHandles = listOf(ScaleHandle.TOP_CENTER, ScaleHandle.CENTER_RIGHT, ScaleHandle.BOTTOM_CENTER, ScaleHandle.CENTER_LEFT)

    /** How many corners a page turned by [pageRotation] degrees (a multiple of 90) shifts them. */
    fun getPageRotationCornerOffset(pageRotation: Int): Int = (pageRotation / 90).mod(cornerScaleHandles.size)
}
