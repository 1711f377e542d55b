/*
 * Shows a floating action button in an animated-visibility scope that passes the stamp picker item
 * currently held in shared state to the accept callback when tapped.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.annotations.stamps.StampPickerItem

@Composable
internal fun AnimatedVisibilityScope.CustomStampAcceptAnimatedContent(
    styling: StampPickerStyling,
    onStampAccepted: (StampPickerItem) -> Unit,
    pickerItem: MutableState<StampPickerItem>,
) {
    // The click reads pickerItem.value at tap time, so it submits the item the editing controls
    // last stored, not the item present when the button was composed.
    FloatingActionButton(
        onClick = {
            onStampAccepted(pickerItem.value)
        },
        backgroundColor = Color(styling.customStampAcceptIconBackgroundColor),
        content = {
            styling.customStampAcceptIcon?.toBitmap()?.asImageBitmap()?.let {
                // The icon is drawn only when styling supplies a drawable; otherwise the button is
                // empty.
                Icon(
                    bitmap = it,
                    contentDescription = "",
                    tint = Color(styling.customStampAcceptIconColor),
                )
            }
        },
    )
}
