package com.pspdfkit.ui.overlay

import android.view.ViewGroup
import com.pspdfkit.utils.PageRect

/** Places a view over a page at [pageRect]: its PDF box, and the screen rectangle that the page's matrix makes of it. */
open class OverlayLayoutParams @JvmOverloads constructor(
    @JvmField val pageRect: PageRect = PageRect(),
) : ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
