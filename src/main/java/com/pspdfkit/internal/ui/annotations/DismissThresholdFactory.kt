/*
 * Supplies the swipe-to-dismiss threshold for list items, a fixed distance of half the screen
 * width whatever the dismiss direction.
 */
package com.pspdfkit.internal.ui.annotations

import android.content.res.Configuration
import androidx.compose.material.DismissDirection
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FixedThreshold
import androidx.compose.material.ThresholdConfig
import androidx.compose.ui.unit.Dp

/**
 * Returns the [ThresholdConfig] - a [FixedThreshold] of half the screen width.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class DismissThresholdFactory(val configuration: Configuration) : (DismissDirection) -> ThresholdConfig {

    override fun invoke(dismissDirection: DismissDirection): ThresholdConfig {
        // screenWidthDp is already in dp, so a 360dp-wide screen gives a 180dp threshold.
        return FixedThreshold(Dp(configuration.screenWidthDp.toFloat() / 2))
    }
}
