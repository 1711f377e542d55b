package com.pspdfkit.jetpack.compose.interactors

import android.content.Context
import androidx.annotation.IdRes
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.jetpack.compose.DocumentConnectionImpl
import com.pspdfkit.internal.ui.composables.isFeatureEnabled
import com.pspdfkit.internal.ui.menu.PdfActivityMenuConfiguration
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Wraps document and root PSPDFKit fragment. You can use this to customize the document based functionalities
 * and its [PdfUiFragment].
 *
 * You can also retrieve the document title.
 */
public abstract class DocumentState(private val context: Context, private val configuration: PdfActivityConfiguration) {
    /**
     * The initial value has no document attached until updateConfiguration runs.
     */
    private val configurationStateFlow = MutableStateFlow(PdfActivityMenuConfiguration(context, configuration))

    /**
     * Title of the document.
     */
    public abstract val title: String?

    /**
     * [PdfUiFragment] wrapped by this state.
     */
    internal abstract val fragment: PdfUiFragment

    /** Connection utility functions to the current document view. */
    public var documentConnection: DocumentConnection = DocumentConnectionImpl()

    /**
     * Read-only view, so only updateConfiguration can emit.
     */
    internal val configurationState: StateFlow<PdfActivityMenuConfiguration>
        get() = configurationStateFlow.asStateFlow()

    /**
     * Toggles the view belonging to the given menu item id, if that feature is enabled in the configuration.
     * Otherwise a warning is logged.
     *
     * @param itemId Menu item id of the view to toggle.
     */
    public fun toggleView(@IdRes itemId: Int) {
        // Checks the constructor configuration, not the latest emitted one.
        if (configuration.isFeatureEnabled(itemId, context)) {
            fragment.implementation.onOptionsItemSelectedById(itemId)
        } else {
            PdfLog.w("DocumentState.toggleView", "Feature is either disabled or not available.")
        }
    }

    /**
     * Builds a new instance on each call instead of mutating the current value, because StateFlow
     * only notifies collectors when a different value is set.
     */
    internal suspend fun updateConfiguration() {
        // The local name shadows the constructor property, so `this.configuration` is needed to
        // reach the constructor argument.
        val configuration = PdfActivityMenuConfiguration(context, this.configuration)
        configuration.document = fragment.document
        // Emit the new configuration with the current document.
        configurationStateFlow.emit(configuration)
    }
}
