package com.pspdfkit.internal.ui.composables

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

/** Utility function for creating new instances of [ComposeView]. **/
internal fun createComposeView(
    context: Context,
    content: @Composable () -> Unit = {}
): ComposeView {
    // Every call builds a new view, so compositions are never shared.
    return ComposeView(context).apply {
        // The composition is disposed when the view is detached from its window.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)

        // The default content is empty; setContent can be called again later to replace it.
        setContent { content() }
    }
}
