/*
 * Reads colours and resource ids from a context's theme through Theme.resolveAttribute, with
 * references resolved. resolveColor accepts two forms of a colour: a reference to a colour
 * resource and an inline colour literal. It returns null for anything else, and the public getters
 * turn that null into their fallback.
 */
package com.pspdfkit.internal.utilities

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** Reads values from the context's theme. */
object ThemeUtils {
    /** The colour of theme attribute [attr], or [Color.TRANSPARENT] when the theme does not set it. */
    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context, @AttrRes attr: Int): Int = resolveColor(context, attr) ?: Color.TRANSPARENT

    /** The colour of theme attribute [attr], or colour resource [defaultColor] when the theme does not set it. */
    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context, @AttrRes attr: Int, @ColorRes defaultColor: Int): Int =
        resolveColor(context, attr) ?: ContextCompat.getColor(context, defaultColor)

    /** The resource id that theme attribute [attr] points to (a style, say), or [defaultResId]. */
    @JvmStatic
    fun getThemeResourceId(context: Context, @AttrRes attr: Int, defaultResId: Int): Int {
        val value = TypedValue()
        // A missing attribute, or one that holds an inline value instead of a resource, yields
        // defaultResId.
        return if (context.theme.resolveAttribute(attr, value, true) && value.resourceId != 0) value.resourceId else defaultResId
    }

    @ColorInt
    private fun resolveColor(context: Context, @AttrRes attr: Int): Int? {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return null
        return when {
            // A reference, such as a colour resource or a colour state list, is loaded through
            // ContextCompat, which returns the default colour of a state list.
            value.resourceId != 0 -> ContextCompat.getColor(context, value.resourceId)
            // An inline colour literal carries its ARGB value in data.
            value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT -> value.data
            else -> null
        }
    }
}
