/*
 * Draws the scrollbar head, using the configured head composable when one is set and the default
 * head otherwise. Each time the head's size changes, its measured height is written into the given
 * int state.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import com.pspdfkit.compose.ui.components.DefaultScrollbarHead
import com.pspdfkit.configuration.compose.ScrollbarConfiguration

@Composable
fun SingleDocumentScrollbarHead(
    headY: MutableIntState,
    scrollbarConfiguration: ScrollbarConfiguration,
) {
    Box(
        modifier = Modifier.onSizeChanged { headY.intValue = it.height },
        contentAlignment = Alignment.TopStart,
    ) {
        scrollbarConfiguration.verticalScrollHead?.invoke() ?: DefaultScrollbarHead()
    }
}
