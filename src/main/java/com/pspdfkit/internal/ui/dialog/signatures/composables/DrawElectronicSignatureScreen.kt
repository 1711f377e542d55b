/*
 * Lays out the screen for drawing an electronic signature. A caller-supplied canvas view fills the
 * area, with a color picker and a save chip along the bottom, and an accept button animates in at
 * the bottom end. The chosen ink color is held in saveable state: the picker writes it and also
 * pushes it straight into the canvas, and each view factory reads it when that view is first
 * built. One of two layouts is chosen from the dialog-space and landscape flags. Save and accept
 * actions go back to the caller through the two callbacks.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureControllerView
import com.pspdfkit.internal.ui.dialog.signatures.SignatureCanvasView
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * The canvas view is passed in, not created here, so both layout branches attach the same instance
 * and its strokes live in the caller's object.
 */
@Composable
internal fun DrawElectronicSignatureScreen(
    drawElectronicSignatureCanvasView: DrawElectronicSignatureCanvasView,
    isSaveChipSelected: Boolean,
    isSaveChipVisible: Boolean,
    isAcceptSignatureFabVisible: Boolean,
    isDeviceInLandscape: Boolean,
    hasSpaceForDialog: Boolean,
    canvasListener: SignatureCanvasView.Listener,
    signatureOptions: ElectronicSignatureOptions,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    onAcceptSignatureClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context: Context = LocalContext.current
    // rememberSaveable keeps the selected ink color across configuration changes such as rotation.
    // It starts from option1 of the configured color options, resolved against the current
    // context.
    var colorInk by rememberSaveable {
        mutableIntStateOf(signatureOptions.getSignatureColorOptions().option1(context))
    }
    // Either flag alone selects the stacked Column layout with a horizontal picker. Only when both
    // are false does the overlay layout with a vertical picker apply.
    val shouldShowHorizontalOrientation = hasSpaceForDialog || isDeviceInLandscape
    Box(
        modifier = modifier
            .background(colorResource(R.color.pspdf__electronic_signature_bg_color)),
    ) {
        if (shouldShowHorizontalOrientation) {
            Column(modifier = Modifier) {
                // The factory runs only when the AndroidView is first created, so the listener,
                // ink color and white background are applied once. Later colorInk changes reach
                // the canvas through the picker's listener, not through recomposition.
                AndroidView(
                    factory = {
                        drawElectronicSignatureCanvasView.apply {
                            setListener(canvasListener)
                            setInkColor(colorInk)
                            setBackgroundColor(ContextCompat.getColor(it, R.color.pspdf__color_white))
                        }
                    },
                    modifier = Modifier.fillMaxSize().weight(1F),
                )
                Divider(
                    color = Color(0xFFA9A9AB),
                    thickness = dimensionResource(id = R.dimen.pspdf__signatures_divider_height),
                )
                // This Box lets the picker and the save chip share the strip below the divider,
                // with the picker at the bottom start and the chip centered over it.
                Box(modifier = Modifier.fillMaxWidth()) {
                    AndroidView(
                        factory = {
                            ElectronicSignatureControllerView(it).apply {
                                // The picker writes the color to saved state so that rebuilt views
                                // start with it. It also sets the color on the live canvas
                                // directly, because the canvas factory will not rerun.
                                setListener { color ->
                                    colorInk = color
                                    drawElectronicSignatureCanvasView.setInkColor(color)
                                }
                                initColorButtons(signatureOptions.getSignatureColorOptions())
                                setOrientation(ElectronicSignatureControllerView.Orientation.HORIZONTAL)
                                // The picker's highlighted color is restored from saved state so
                                // it matches the canvas ink after recreation.
                                setCurrentlySelectedColor(colorInk)
                            }
                        },
                        modifier = Modifier.align(Alignment.BottomStart),
                    )
                    SaveSignature(
                        isSaveChipVisible,
                        isSaveChipSelected,
                        onSignatureSaveStateChange,
                        modifier = Modifier
                            .padding(
                                bottom = dimensionResource(id = R.dimen.pspdf__signatures_save_chip_bottom_margin),
                            )
                            .align(Alignment.BottomCenter),
                    )
                }
            }
        } else {
            // In this layout the canvas fills the whole outer Box, and the picker row is drawn on
            // top of it, pinned to the bottom.
            AndroidView(
                factory = {
                    drawElectronicSignatureCanvasView.apply {
                        setListener(canvasListener)
                        setInkColor(colorInk)
                        // This branch resolves the color with the composition's context, while the
                        // other branch uses the factory's context. Both read the same white
                        // resource.
                        setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
            Row(
                modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
            ) {
                AndroidView(factory = {
                    ElectronicSignatureControllerView(it).apply {
                        setListener { color ->
                            colorInk = color
                            drawElectronicSignatureCanvasView.setInkColor(color)
                        }
                        initColorButtons(signatureOptions.getSignatureColorOptions())
                        // The picker is stacked vertically here, and the save chip sits beside it
                        // in the row, padded from the start.
                        setOrientation(ElectronicSignatureControllerView.Orientation.VERTICAL)
                        setCurrentlySelectedColor(colorInk)
                    }
                })
                SaveSignature(
                    isSaveChipVisible,
                    isSaveChipSelected,
                    onSignatureSaveStateChange,
                    modifier = Modifier
                        .padding(
                            start = dimensionResource(id = R.dimen.pspdf__electronic_signature_save_signature_chip_padding),
                            bottom = dimensionResource(id = R.dimen.pspdf__signatures_save_chip_bottom_margin),
                        ),
                )
            }
        }
        // The accept button is declared last in the outer Box, so it draws above the canvas and
        // the picker in both layouts. AnimatedVisibility animates it in and out whenever the flag
        // changes.
        AnimatedVisibility(
            visible = isAcceptSignatureFabVisible,
            modifier = Modifier.align(Alignment.BottomEnd),
        ) {
            val fabMargin = dimensionResource(id = R.dimen.pspdf__signatures_fab_margin)

            SignaturesFab(
                modifier = Modifier.padding(
                    end = fabMargin,
                    bottom = fabMargin,
                ),
                icon = R.drawable.pspdf__ic_done,
                colorResource(R.color.pspdf__color_black),
                colorResource(R.color.pspdf__color_teal),
                dimensionResource(id = R.dimen.pspdf__signatures_fab_elevation),
                onClick = onAcceptSignatureClick,
            )
        }
    }
}
