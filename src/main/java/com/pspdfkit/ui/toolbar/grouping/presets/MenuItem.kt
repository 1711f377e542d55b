package com.pspdfkit.ui.toolbar.grouping.presets

import androidx.annotation.IdRes

/** A button of the annotation creation toolbar, [id], that holds the tools [subMenuItems] (their item ids). */
class MenuItem(@IdRes val id: Int, val subMenuItems: IntArray)
