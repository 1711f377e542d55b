package com.pspdfkit.internal.ui.dialog.stamps

import android.graphics.PointF
import com.pspdfkit.annotations.stamps.StampPickerItem

/** The stamp picker's state: the page and point the stamp goes to, the stamps offered, and whether the creator is open. */
internal data class StampData(
    val pageIndex: Int = 0,
    val items: List<StampPickerItem> = emptyList(),
    val touchPoint: PointF? = null,
    val isCustomCreatorOpen: Boolean = false,
)
