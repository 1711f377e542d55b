/*
 * Builds a threshold function that, for either direction, requires a drag past half the screen
 * width before a bookmark dismisses.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.material.ExperimentalMaterialApi
import android.content.res.Configuration
import androidx.compose.material.DismissDirection
import androidx.compose.material.FixedThreshold
import androidx.compose.material.ThresholdConfig
import androidx.compose.ui.unit.dp

/**
 * Function to calculate the swipe threshold for a bookmark.
 */
@OptIn(ExperimentalMaterialApi::class)
internal fun bookmarkSwipeThreshold(
    configuration: Configuration,
): (DismissDirection) -> ThresholdConfig {
    return {
        // For example, a 400 dp wide screen gives a 200 dp threshold.
        FixedThreshold(configuration.screenWidthDp.dp / 2)
    }
}
