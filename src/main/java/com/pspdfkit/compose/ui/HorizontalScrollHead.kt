package com.pspdfkit.compose.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import com.pspdfkit.compose.ui.components.DefaultScrollbarHead
import com.pspdfkit.configuration.compose.ScrollbarConfiguration

/**
 * A horizontal scroll head that wraps a custom or default scroll head implementation.
 *
 * @param headWidth A mutable state that holds the measured width of the scroll head.
 * @param scrollbarConfiguration The [ScrollbarConfiguration] used to control the appearance of the scrollbar.
 */
@Composable
internal fun HorizontalScrollHead(
    headWidth: MutableIntState,
    scrollbarConfiguration: ScrollbarConfiguration
) {
    // Stores the measured head width in headWidth whenever the size changes, so the width is available
    // outside this composable.
    Box(
        modifier = Modifier.onSizeChanged { headWidth.value = it.width },
        contentAlignment = Alignment.TopStart
    ) {
        // The default head is shown only when no custom horizontal head is configured.
        scrollbarConfiguration.horizontalScrollHead?.invoke() ?: DefaultScrollbarHead(false)
    }
}
