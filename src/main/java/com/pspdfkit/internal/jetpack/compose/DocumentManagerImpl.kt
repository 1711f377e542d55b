/*
 * Groups the three listener objects behind the DocumentManager interface and holds only the
 * references it was built with. @Stable declares to Compose that reads of these properties stay
 * consistent.
 */
package com.pspdfkit.internal.jetpack.compose

import androidx.compose.runtime.Stable
import com.pspdfkit.jetpack.compose.interactors.AnnotationListener
import com.pspdfkit.jetpack.compose.interactors.DocumentListener
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.UiListener

@Stable
internal class DocumentManagerImpl(
    override val documentListener: DocumentListener,
    override val annotationListener: AnnotationListener,
    override val uiListener: UiListener
) : DocumentManager
