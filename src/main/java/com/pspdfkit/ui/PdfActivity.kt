/*
 * Fixed integer ids for the menu options. PdfUiFragment.Implementation keys its view hooks and
 * shownViewId by them, and it toggles only six of them.
 */
package com.pspdfkit.ui

/** Ids of the viewer's menu options, used by the toolbar menu and [com.pspdfkit.jetpack.compose.interactors.DocumentState.toggleView]. */
object PdfActivity {
    /**
     * Each value must stay distinct, since it is a key in the view hook map.
     */
    const val MENU_OPTION_THUMBNAIL_GRID = 1
    const val MENU_OPTION_SEARCH = 2
    const val MENU_OPTION_OUTLINE = 3
    const val MENU_OPTION_SHARE = 4
    const val MENU_OPTION_SETTINGS = 5
    const val MENU_OPTION_READER_VIEW = 6
    const val MENU_OPTION_EDIT_ANNOTATIONS = 7
    const val MENU_OPTION_SIGNATURE = 8
    const val MENU_OPTION_EDIT_CONTENT = 9
    const val MENU_OPTION_DOCUMENT_INFO = 10
}
