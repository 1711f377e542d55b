/*
 * Shows a row of tabs, one per signature creation mode, and reports the chosen mode to the caller
 * through onTabSelected. The selected index lives in saveable state. The TabRow reads it to place
 * its indicator, and each tab's click handler writes it before calling the callback. A
 * LaunchedEffect keyed on Unit runs once when the composable enters composition and reports the
 * mode at the saved index, so the caller learns the starting mode even if the user never clicks.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureCreationMode

/**
 * modifier is applied to the TabRow only and iconModifier to the back icon, while the outer Row
 * gets just the background color.
 */
@Composable
fun ElectronicSignaturesTabs(
    signatureCreationModes: List<SignatureCreationMode>,
    /** The background color of the tabs. */
    backgroundColor: Color,
    /** The color of the icon, font and the tab indicator. */
    contentColor: Color,
    /** The color of the ripple when clicking on a tab. */
    rippleColor: Color,
    onTabSelected: (SignatureCreationMode) -> Unit,
    modifier: Modifier = Modifier,
    shouldShowLandscapeBackButton: Boolean = false,
    iconTint: Color,
    @SuppressLint("ModifierParameter") iconModifier: Modifier,
    onBackClick: () -> Unit,
) {
    // rememberSaveable keeps the index across configuration changes such as rotation, so after
    // recreation the tab row and the initial report both use the restored index rather than 0.
    val selectedTabIndex = rememberSaveable { mutableIntStateOf(0) }
    // With a single mode nothing is drawn, yet the effect below still reports that mode: for a
    // list of one, index 0 is sent once.
    if (signatureCreationModes.size > 1) {
        Row(
            modifier = Modifier.background(backgroundColor),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back icon comes before the tabs in the row, and it is clipped to a circle before
            // clickable so the press feedback stays inside the circle.
            if (shouldShowLandscapeBackButton) {
                Icon(
                    painter = painterResource(id = R.drawable.pspdf__ic_arrow_back),
                    contentDescription = "",
                    modifier = iconModifier
                        .background(backgroundColor)
                        .clip(CircleShape)
                        .clickable(onClick = onBackClick),
                    tint = iconTint,
                )
            }
            TabRow(
                selectedTabIndex = selectedTabIndex.intValue,
                modifier = modifier,
                backgroundColor = backgroundColor,
                contentColor = contentColor,
            ) {
                signatureCreationModes.forEachIndexed { index, signatureCreationMode ->
                    // Shared with the tab, so that the ripple in rippleColor sees its presses.
                    val interactionSource = remember { MutableInteractionSource() }
                    // A click first updates the index, so the indicator moves on the next
                    // recomposition, and then tells the caller. Clicking the tab that is already
                    // selected reports the same mode again.
                    Tab(
                        selected = selectedTabIndex.intValue == index,
                        interactionSource = interactionSource,
                        onClick = {
                            selectedTabIndex.intValue = index
                            onTabSelected(signatureCreationMode)
                        },
                        modifier = Modifier
                            .clip(CircleShape)
                            .indication(
                                interactionSource,
                                ripple(
                                    bounded = true,
                                    color = rippleColor,
                                ),
                            )
                            .testTag("PSPDFKIT_ELECTRONIC_TAB_${signatureCreationMode.name}"),
                        content = {
                            Text(text = signatureCreationMode.name)
                        },
                    )
                }
            }
        }
    }

    // We want to inform what mode is selected at the beginning.
    LaunchedEffect(Unit) {
        // Indexes the list with the saved index, so the list must hold more modes than that index.
        onTabSelected(signatureCreationModes[selectedTabIndex.intValue])
    }
}
