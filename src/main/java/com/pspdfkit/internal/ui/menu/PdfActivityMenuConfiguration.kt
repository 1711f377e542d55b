/*
 * Supplies the main menu from a fixed, ordered table of six items, each with a platform icon, an
 * English title and a placement. Every lookup goes through that table by menu option id. Enabled
 * state and alpha are computed on each call from the current document and the feature check, so
 * setting document changes later answers.
 */
package com.pspdfkit.internal.ui.menu

import android.content.Context
import android.view.MenuItem
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.ui.composables.isFeatureEnabled
import com.pspdfkit.ui.PdfActivity

/**
 * The main menu for [configuration]: the items of the views the viewer holds. An item is enabled once [document] is
 * set and its feature is enabled and licensed.
 */
internal class PdfActivityMenuConfiguration(
    private val context: Context,
    private val configuration: PdfActivityConfiguration
) : PdfActivityMenu.Configuration {

    /** The loaded document; no item is enabled without one. */
    var document: PdfDocument? = null

    private class Item(val icon: Int, val title: String, val showAsAction: Int)

    /**
     * A linked map keeps insertion order, which defaultMenuItemIds copies as the menu's item
     * order.
     */
    private val items = linkedMapOf(
        PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS to
            Item(android.R.drawable.ic_menu_edit, "Edit annotations", MenuItem.SHOW_AS_ACTION_ALWAYS),
        PdfActivity.MENU_OPTION_SIGNATURE to
            Item(android.R.drawable.ic_menu_set_as, "Signature", MenuItem.SHOW_AS_ACTION_ALWAYS),
        PdfActivity.MENU_OPTION_OUTLINE to
            Item(android.R.drawable.ic_menu_agenda, "Outline", MenuItem.SHOW_AS_ACTION_ALWAYS),
        PdfActivity.MENU_OPTION_EDIT_CONTENT to
            Item(android.R.drawable.ic_menu_sort_alphabetically, "Edit content", MenuItem.SHOW_AS_ACTION_IF_ROOM),
        PdfActivity.MENU_OPTION_DOCUMENT_INFO to
            Item(android.R.drawable.ic_menu_info_details, "Document info", MenuItem.SHOW_AS_ACTION_IF_ROOM),
        PdfActivity.MENU_OPTION_SETTINGS to
            Item(android.R.drawable.ic_menu_preferences, "Settings", MenuItem.SHOW_AS_ACTION_IF_ROOM)
    )

    override val defaultMenuItemIds: List<Int> = items.keys.toList()

    /**
     * Read once at construction. The styled attributes are recycled even when reading them fails.
     */
    override val menuItemIconTint: Int = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary)).run {
        try {
            getColor(0, DEFAULT_ICON_TINT)
        } finally {
            recycle()
        }
    }

    /**
     * Ids outside the table are never shown as actions.
     */
    override fun getShowAsAction(menuItemId: Int): Int = items[menuItemId]?.showAsAction ?: MenuItem.SHOW_AS_ACTION_NEVER

    /**
     * The null check comes first, so without a document the feature check never runs.
     */
    override fun isMenuItemEnabled(menuItemId: Int): Boolean =
        document != null && menuItemId in items && configuration.isFeatureEnabled(menuItemId, context)

    /**
     * getValue throws NoSuchElementException for an id outside the table, unlike the title lookup,
     * which returns null.
     */
    override fun getMenuItemIconId(menuItemId: Int): Int = items.getValue(menuItemId).icon

    override fun getMenuItemTitle(menuItemId: Int): String? = items[menuItemId]?.title

    /**
     * Without a document every item is disabled, so every icon draws at 0.4 alpha.
     */
    override fun getMenuItemIconAlpha(menuItemId: Int): Float = if (isMenuItemEnabled(menuItemId)) 1f else DISABLED_ALPHA

    override fun getMenuItemIconTint(menuItemId: Int): Int = menuItemIconTint

    private companion object {
        const val DEFAULT_ICON_TINT = 0xDE000000.toInt()
        const val DISABLED_ALPHA = 0.4f
    }
}
