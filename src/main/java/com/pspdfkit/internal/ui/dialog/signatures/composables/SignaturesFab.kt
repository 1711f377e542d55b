/*
 * Draws a floating action button that shows a single drawable icon with the caller's tint,
 * background colour and resting elevation, and hands clicks straight to the caller's handler.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.annotation.DrawableRes
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.FloatingActionButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

@Composable
internal fun SignaturesFab(modifier: Modifier = Modifier,
                           @DrawableRes icon: Int,
                           tint: Color,
                           backgroundColor: Color,
                           elevation: Dp,
                           onClick: () -> Unit) {
    // Only the default (resting) elevation is overridden, so the pressed and other state
    // elevations keep the values from FloatingActionButtonDefaults.
    FloatingActionButton(
        elevation = FloatingActionButtonDefaults.elevation(defaultElevation = elevation),
        backgroundColor = backgroundColor,
        onClick = onClick,
        modifier = modifier) {
        // painterResource loads the drawable during composition, so icon has to be a valid
        // drawable resource ID.
        val iconPainter = painterResource(id = icon)
        // The empty content description gives the icon no text label of its own.
        Icon(painter = iconPainter, contentDescription = "", tint = tint)
    }
}
