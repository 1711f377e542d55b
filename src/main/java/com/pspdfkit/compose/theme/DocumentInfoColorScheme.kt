/*
 * Colors for the document info view: background, group titles and icons, item titles, values,
 * value hints, and the fab.
 */
package com.pspdfkit.compose.theme

import androidx.compose.ui.graphics.Color

data class DocumentInfoColorScheme(
    val backgroundColor: Color,
    val groupTitleTextColor: Color,
    val itemTitleTextColor: Color,
    val itemValueTextColor: Color,
    val itemValueHintTextColor: Color,
    val groupIconColor: Color,
    val fabBackgroundColor: Color,
    val fabIconColor: Color,
)
