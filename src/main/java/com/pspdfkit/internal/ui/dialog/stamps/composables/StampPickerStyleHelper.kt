/*
 * Resolves the stamp picker's colors and accept icon from the theme once, when the helper is
 * constructed. Each themed value comes from the pspdf__StampPicker styleable, read through the
 * pspdf__stampPickerStyle theme attribute with PSPDFKit.StampPicker as the default style. When an
 * attribute is unset, the value falls back to a fixed color or drawable. Only primaryColor is
 * taken straight from a color resource.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat.getColor

import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * Helper for obtaining styling information for the stamp picker UI components.
 */
internal class StampPickerStyleHelper(context: Context) {

    val primaryColor = getColor(context, R.color.design_default_color_primary)

    @ColorInt
    val gridBackground: Int

    @ColorInt
    var textColor: Int

    @ColorInt
    val hintColor: Int

    @ColorInt
    val customStampAcceptIconColor: Int

    @ColorInt
    val customStampAcceptIconBackgroundColor: Int

    val customStampAcceptIcon: Drawable?

    init {
        // With no AttributeSet, values come only from the theme attribute and the default style
        // resource. The array must be recycled after the last read.
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(
            null,
            ATTRS,
            DEF_STYLE_ATTR,
            DEF_STYLE_RES,
        )

        gridBackground =
            typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__stamp_grid_backgroundColor, Color.WHITE)
        textColor =
            typedArray.getColor(
                R.styleable.pspdf__StampPicker_pspdf__textColor,
                getColor(context, R.color.pspdf__color_gray_dark),
            )
        hintColor = typedArray.getColor(
            R.styleable.pspdf__StampPicker_pspdf__hintColor,
            getColor(context, R.color.pspdf__color_gray),
        )
        customStampAcceptIconColor = typedArray.getColor(
            R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconColor,
            Color.WHITE,
        )
        // Falls back to the theme's colorAccent rather than a fixed color.
        customStampAcceptIconBackgroundColor = typedArray.getColor(
            R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconBackgroundColor,
            ThemeUtils.getThemeColor(context, R.attr.colorAccent),
        )

        val acceptIcon = ViewUtils.getDrawable(
            context,
            typedArray.getResourceId(
                R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIcon,
                R.drawable.pspdf__ic_done,
            ),
        )
        // If the configured icon cannot be loaded, the default done icon is loaded instead. Either
        // way it is tinted with customStampAcceptIconColor.
        customStampAcceptIcon = if (acceptIcon == null) {
            ViewUtils.getDrawable(
                context,
                R.drawable.pspdf__ic_done,
                customStampAcceptIconColor,
            )
        } else {
            ViewUtils.tintDrawable(acceptIcon, customStampAcceptIconColor)
        }

        // Recycled only after the icon resource id has been read, which is the last read from the
        // array.
        typedArray.recycle()
    }

    companion object {

        private val ATTRS = R.styleable.pspdf__StampPicker
        private val DEF_STYLE_ATTR = R.attr.pspdf__stampPickerStyle
        private val DEF_STYLE_RES = R.style.PSPDFKit_StampPicker
    }
}
