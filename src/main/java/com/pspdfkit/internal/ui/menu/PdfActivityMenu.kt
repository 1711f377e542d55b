/*
 * Declares what the viewer's main menu needs to know about each item, looked up by menu option id.
 */
package com.pspdfkit.internal.ui.menu

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes

/** The viewer's main menu. */
interface PdfActivityMenu {
    /** What the menu shows: its items by menu option id, with their icon, title, tint, alpha, placement and state. */
    interface Configuration {
        /** The ids of the items shown, in order. */
        val defaultMenuItemIds: List<Int>

        /** The tint of the toolbar's own icons (navigation, overflow), as ARGB. */
        val menuItemIconTint: Int

        /** One of the `MenuItem.SHOW_AS_ACTION_*` values. */
        fun getShowAsAction(@IdRes menuItemId: Int): Int

        /**
         * May be false for an item listed in defaultMenuItemIds, so showing an item and enabling
         * it are separate decisions.
         */
        fun isMenuItemEnabled(@IdRes menuItemId: Int): Boolean

        @DrawableRes
        fun getMenuItemIconId(@IdRes menuItemId: Int): Int

        /**
         * Null when the configuration has no title for the id.
         */
        fun getMenuItemTitle(@IdRes menuItemId: Int): String?

        fun getMenuItemIconAlpha(@IdRes menuItemId: Int): Float

        /** The icon's tint, as ARGB. */
        fun getMenuItemIconTint(@IdRes menuItemId: Int): Int
    }
}
