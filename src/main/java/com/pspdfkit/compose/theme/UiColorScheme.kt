/*
 * Top-level color bundle grouping the toolbar, settings and document info schemes.
 */
package com.pspdfkit.compose.theme

data class UiColorScheme(
    val mainToolbar: MainToolbarColors,
    val settingsColorScheme: SettingsColorScheme,
    val documentInfoColorScheme: DocumentInfoColorScheme,
)
