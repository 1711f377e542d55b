/*
 * Shows a document's info tab in the outline pager by hosting a Compose view that renders state
 * held in a DocumentInfoViewModel. The view model comes from the hosting activity's view-model
 * store, so it outlives this view and is shared by every view of that activity. Listeners
 * registered here are kept in local collections and also passed to the view model. setDocument
 * passes them again before loading a non-null document, and a null document clears the view-model
 * state instead.
 */
package com.pspdfkit.internal.views.outline

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.annotation.IdRes
import androidx.annotation.VisibleForTesting
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.pspdfkit.R
import com.pspdfkit.compose.theme.uiColors
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoViewModel
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoComposable
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener

/**
 * View displaying document information and actions that can be performed on a document.
 */
@SuppressLint("ViewConstructor")
internal class DocumentInfoListView(context: Context) : OutlinePagerBaseView<DocumentInfoItem>(context) {

    /**
     * The cast runs when the view is constructed, so a context that is not a ComponentActivity
     * fails right away. The view model itself is created lazily on first access.
     */
    @VisibleForTesting
    internal val viewModel: DocumentInfoViewModel by (context as ComponentActivity).viewModels {
        DocumentInfoViewModel.Factory
    }

    /**
     * These are local copies of registered listeners, kept so that setDocument can register them
     * with the view model again when a document arrives.
     */
    private val onDocumentInfoViewModeChangeListeners = ListenerCollection<OnDocumentInfoViewModeChangeListener>()
    private val onDocumentInfoViewSaveListeners = ListenerCollection<OnDocumentInfoViewSaveListener>()

    init {
        addView(
            createComposeView(ContextThemeWrapper(context, ThemeUtils.getThemeResourceId(context, R.attr.pspdf__outlineViewStyle, R.style.PSPDFKit_OutlineView))) {
                UiTheme(uiColors) {
                    // collectAsState recomposes whenever the view-model state emits. A click asks
                    // the view model to toggle edit mode.
                    DocumentInfoComposable(state = viewModel.state.collectAsState().value, modifier = Modifier.fillMaxSize(), onClick = {
                        viewModel.onToggleEditModeFabPressed(context)
                    })
                }
            },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT),
        )
    }

    fun addOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        onDocumentInfoViewModeChangeListeners.add(listener)
        viewModel.addOnDocumentInfoViewModeChangeListener(listener)
    }

    fun addOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        onDocumentInfoViewSaveListeners.add(listener)
        viewModel.addOnDocumentInfoViewSaveListener(listener)
    }

    /**
     * Theming is passed on to the view model; this view applies nothing itself.
     */
    override fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        viewModel.applyTheme(themeConfiguration)
    }

    @IdRes
    override fun getTabButtonId(): Int {
        return R.id.pspdf__menu_pdf_outline_view_document_info
    }

    override fun getTitle(): String {
        return LocalizationUtils.getString(context, R.string.pspdf__document_info)
    }

    /**
     * Removes the listener from both the local copy and the view model, so a later setDocument
     * does not register it again.
     */
    fun removeOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        onDocumentInfoViewModeChangeListeners.remove(listener)
        viewModel.removeOnDocumentInfoViewModeChangeListener(listener)
    }

    fun removeOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        onDocumentInfoViewSaveListeners.remove(listener)
        viewModel.removeOnDocumentInfoViewSaveListener(listener)
    }

    /**
     * Listeners are handed to the view model again before addDocument, so they are registered by
     * the time the document is loaded there.
     */
    override fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        if (document != null) {
            onDocumentInfoViewModeChangeListeners.forEach { listener -> viewModel.addOnDocumentInfoViewModeChangeListener(listener) }
            onDocumentInfoViewSaveListeners.forEach { listener -> viewModel.addOnDocumentInfoViewSaveListener(listener) }
            viewModel.addDocument(context, document)
        } else {
            viewModel.clearState()
        }
    }
}
