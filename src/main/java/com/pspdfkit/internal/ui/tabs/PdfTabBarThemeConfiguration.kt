/*
 * Resolves every tab bar color and pixel size once, in the constructor, so each property is a
 * fixed Int after construction. Most values fall back to a library color or dimension resource
 * when the style leaves them unset. tabColor falls back to zero instead, and the item margin is
 * never read from the style. Changing the theme later has no effect on an existing instance.
 */
package com.pspdfkit.internal.ui.tabs

import android.content.Context
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * PDF tab bar configuration with values inflated from xml theme style or default one.
 */
internal class PdfTabBarThemeConfiguration(private val context: Context) {
    val backgroundColor: Int
    val tabColor: Int
    val tabIndicatorColor: Int
    val tabTextColor: Int
    val tabTextColorSelected: Int
    val tabIconColor: Int
    val tabIconColorSelected: Int
    val tabBarHeight: Int
    val tabBarMinimumWidth: Int
    val tabBarMaximumWidth: Int
    val tabBarTextSize: Int
    val tabBarItemMarginWidth: Int

    init {
        // With no AttributeSet, values come from the style that the theme assigns to
        // pspdf__tabBarStyle. Attributes missing there are taken from PSPDFKit_TabBar. The
        // getters' defaults below apply only when neither style supplies a value.
        val typedArray = context.theme.obtainStyledAttributes(
            null,
            ATTRIBUTES,
            ATTRIBUTES_RESOURCE,
            DEFAULT_STYLE_RESOURCE
        )
        backgroundColor = typedArray.getColor(
            R.styleable.pspdf__TabBar_pspdf__backgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color)
        )
        // Falls back to 0, which as an ARGB color int is fully transparent.
        tabColor = typedArray.getColor(R.styleable.pspdf__TabBar_pspdf__tabColor, /* defValue= */ 0x00)
        tabIndicatorColor = typedArray.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabIndicatorColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white_quarter_translucent)
        )
        tabTextColor = typedArray.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabTextColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_light)
        )
        tabTextColorSelected = typedArray.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabTextColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color_white)
        )
        tabIconColor = typedArray.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_light)
        )
        tabIconColorSelected = typedArray.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabIconColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color_white)
        )
        // getDimensionPixelSize converts the dimension to whole pixels for the context's display
        // metrics, so these heights, widths and the text size are in pixels, not dp or sp.
        tabBarHeight = typedArray.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarHeight,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_height)
        )
        tabBarMinimumWidth = typedArray.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarMinimumWidth,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_minimum_width)
        )
        tabBarMaximumWidth = typedArray.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarMaximumWidth,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_maximum_width)
        )
        tabBarTextSize = typedArray.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarTextSize,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_text_size)
        )
        // Read only from the dimension resource, so no theme style can override this margin.
        tabBarItemMarginWidth = context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_item_margin_width)
        // Recycling hands the TypedArray back for reuse, so it must come after every read above,
        // and the array must not be touched afterwards.
        typedArray.recycle()
    }

    companion object {
        private val ATTRIBUTES = R.styleable.pspdf__TabBar

        private val ATTRIBUTES_RESOURCE = R.attr.pspdf__tabBarStyle

        private val DEFAULT_STYLE_RESOURCE = R.style.PSPDFKit_TabBar
    }
}
