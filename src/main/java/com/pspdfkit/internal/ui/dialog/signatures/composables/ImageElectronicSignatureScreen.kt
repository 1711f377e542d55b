/*
 * Lays out the screen for signing with an image as a column. An embedded canvas view takes the
 * free height, an optional divider sits under it, and a bottom row overlaps a save chip and an
 * accept button. The caller supplies the canvas view instance, and the factory wires it to the
 * canvas and image-picked listeners. Visibility and selection of the controls come in as
 * parameters, and user actions go back out through callbacks. In landscape, or when the dialog has
 * room, the divider is shown and both controls move to the end side.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.ui.dialog.signatures.ImageElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.SignatureCanvasView

@Composable
internal fun ImageElectronicSignatureScreen(
    imageElectronicSignatureCanvasView: ImageElectronicSignatureCanvasView,
    canvasListener: SignatureCanvasView.Listener,
    imagePickerListener: IntentChooserImagePickerFragment.OnImagePickedListener,
    onAcceptSignatureClicked: () -> Unit,
    isAcceptFabVisible: Boolean,
    isSaveChipVisible: Boolean,
    isSaveChipSelected: Boolean,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    isDeviceInLandscape: Boolean,
    hasSpaceForDialog: Boolean,
    modifier: Modifier = Modifier,
) {
    // Read during composition so the factory lambda can resolve the white background colour from
    // it.
    val context = LocalContext.current
    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The factory runs only when the view is first created, so the background and both
        // listeners are set once and are not re-applied if different listeners arrive on
        // recomposition. weight(1f) lets the canvas fill whatever height the divider and the
        // bottom row leave.
        AndroidView(
            factory = {
                imageElectronicSignatureCanvasView.apply {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
                    setListener(canvasListener)
                    setOnImagePickedListener(imagePickerListener)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        )
        // The same condition picks the end-side alignments for the chip and the button below, so
        // the divider and the control placement always switch together.
        if (isDeviceInLandscape || hasSpaceForDialog) {
            Divider(
                color = Color(0xFFA9A9AB),
                thickness = dimensionResource(id = R.dimen.pspdf__signatures_divider_height),
            )
        }
        // Box overlaying the save chip and the accept FAB.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The chip and the button share one Box, so they overlap rather than stack. In
            // portrait without room for a dialog, both sit at the start: the chip is centred
            // vertically and the button is at the bottom.
            SaveSignature(
                isSaveChipVisible = isSaveChipVisible,
                isSaveChipSelected = isSaveChipSelected,
                onSignatureSaveStateChange = onSignatureSaveStateChange,
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.pspdf__electronic_signature_save_signature_chip_padding))
                    .align(if (isDeviceInLandscape || hasSpaceForDialog) Alignment.CenterEnd else Alignment.CenterStart),
            )
            // Animates the button in and out as isAcceptFabVisible changes, with the margin
            // applied outside the animated content.
            androidx.compose.animation.AnimatedVisibility(
                isAcceptFabVisible,
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.pspdf__signatures_fab_margin))
                    .align(if (isDeviceInLandscape || hasSpaceForDialog) Alignment.BottomEnd else Alignment.BottomStart),
            ) {
                // A click only forwards to onAcceptSignatureClicked; this screen keeps no state of
                // its own.
                SignaturesFab(
                    icon = R.drawable.pspdf__ic_done,
                    tint = colorResource(id = R.color.pspdf__color_black),
                    backgroundColor = colorResource(id = R.color.pspdf__color_teal),
                    elevation = dimensionResource(id = R.dimen.pspdf__signatures_fab_elevation),
                    onClick = onAcceptSignatureClicked,
                )
            }
        }
    }
}
