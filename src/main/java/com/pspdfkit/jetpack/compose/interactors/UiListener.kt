package com.pspdfkit.jetpack.compose.interactors

import com.pspdfkit.listeners.scrolling.ScrollState

/**
 * Listens to user-interface events of the document view. Create one with [DefaultListeners.uiListeners]
 * and pass it to [getDefaultDocumentManager].
 */
public class UiListener(
    /** Called when immersive mode (the viewer's user interface hidden) is switched on or off. */
    public val onImmersiveModeEnabled: ((enabled: Boolean) -> Unit)? = null,

    /** Called when the document's scroll state changes. */
    public val onDocumentScroll: ((state: ScrollState) -> Unit)? = null
)
