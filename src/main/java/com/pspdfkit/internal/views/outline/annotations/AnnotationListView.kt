/*
 * Shows the document's listed annotations in a Compose list whose state lives in an
 * activity-scoped view model, and keeps that list in step with the annotation provider.
 * setDocument moves the update listener to the new document's provider, passes the configuration
 * to the view model and starts a load. After that, every update posts a reload. A load runs the
 * provider's asynchronous query, turns each annotation into an item that is editable unless it is
 * read-only, and hands the whole list to the view model on the main thread. Taps, deletes, drags
 * and clear-all from the list come back through the callbacks given to the composable.
 */
package com.pspdfkit.internal.views.outline.annotations

import android.annotation.SuppressLint
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.annotations.AnnotationsListViewModel
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.annotations.AnnotationsListComposable
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.threading.safelyDispose
import com.pspdfkit.internal.views.outline.OutlinePagerBaseView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.EnumSet

/**
 * The annotations tab of the outline: the document's annotations by page. A tap is handed on;
 * delete, clear all and reorder go to the annotation provider, and every change of the document's
 * annotations loads the list again.
 */
@SuppressLint("ViewConstructor")
internal class AnnotationListView(
    context: Context,
    private val onItemTappedListener: OnItemTappedListener<Annotation>,
) : OutlinePagerBaseView<Annotation>(context), AnnotationProvider.OnAnnotationUpdatedListener {

    /**
     * The view model is scoped to the activity. The cast runs at construction, so a context that
     * is not a ComponentActivity throws there, and the list state outlives this view.
     */
    private val viewModel: AnnotationsListViewModel by (context as ComponentActivity).viewModels { AnnotationsListViewModel.Factory }
    /**
     * The document whose provider this view listens to; it is null before setDocument and after a
     * null document is set.
     */
    private var document: InternalPdfDocument? = null
    /**
     * The running load. It is disposed before each new one, so an older query never overwrites a
     * newer list.
     */
    private var loading: Disposable? = null

    init {
        addView(
            createComposeView(context) {
                // Items without an annotation, the page headers and the footer, are ignored by tap
                // and delete. A delete goes straight to the provider and does not edit the shown
                // list itself.
                AnnotationsListComposable(
                    state = viewModel.state.collectAsState().value,
                    onItemClick = { item -> item.annotation?.let { onItemTappedListener.onItemTapped(this, it) } },
                    onDeleteConfirmed = { item -> item.annotation?.let { document?.annotationProvider?.removeAnnotationFromPage(it) } },
                    onItemPositionSet = ::moveAnnotation,
                    onClearAll = ::removeAllAnnotations,
                    modifier = Modifier.fillMaxSize(),
                )
            },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT),
        )
    }

    override fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        viewModel.applyTheme(themeConfiguration)
    }

    override fun getTabButtonId(): Int = R.id.pspdf__menu_pdf_outline_view_annotations

    override fun getTitle(): String = LocalizationUtils.getString(context, R.string.pspdf__annotations)

    override fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        // The listener leaves the old provider before the field changes, so the old document's
        // updates stop triggering reloads. Setting the same document again removes the listener
        // and adds it back once.
        this.document?.annotationProvider?.removeOnAnnotationUpdatedListener(this)
        this.document = document
        document?.annotationProvider?.addOnAnnotationUpdatedListener(this)
        viewModel.setDocumentConfigurations(document, configuration)
        // A null configuration counts as editing disabled.
        viewModel.setAnnotationEditingEnabled(configuration?.isAnnotationEditingEnabled == true)
        loadAnnotations()
    }

    override fun onAnnotationUpdated(annotation: Annotation) {
        // post defers the reload to the view's UI thread queue, where the view model and the
        // loading field are used.
        post { loadAnnotations() }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // Aggregated visibility includes the ancestors and the window, so the view model learns
        // when the whole tab is hidden.
        viewModel.updateParentVisibility(isVisible)
    }

    /** Loads the listed annotations off the main thread; the list shows its spinner meanwhile. */
    private fun loadAnnotations() {
        loading = loading.safelyDispose()
        // Without a document the list is emptied and marked loaded, so no spinner stays on screen.
        val document = document ?: return viewModel.updateAnnotations(emptyList(), true)
        // The current items stay shown, marked as loading, until the query delivers.
        viewModel.updateAnnotations(viewModel.state.value.annotations, false)
        // toList waits for the whole query and delivers one list. An annotation flagged READONLY
        // gets isEditable false. On error the failure is only logged and the list is left as it
        // was.
        loading = document.annotationProvider.getAllAnnotationsOfTypeAsync(LISTED_TYPES)
            .map { ListItem.AnnotationListItem(it, !it.hasFlag(AnnotationFlags.READONLY)) }
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { items -> viewModel.updateAnnotations(items, true) },
                { PdfLog.e(LOG_TAG, "The annotations could not be loaded.", it) },
            )
    }

    /** Puts the dragged annotation where the target is in its page's order. */
    private fun moveAnnotation(item: ListItem, target: ListItem?, movement: Int) {
        val provider = document?.annotationProvider ?: return
        val annotation = item.annotation ?: return
        val targetAnnotation = target?.annotation ?: return
        // Nothing changes for a header or the footer (no annotation), for a target on another
        // page, or for a drop onto itself.
        if (annotation.pageIndex != targetAnnotation.pageIndex || annotation == targetAnnotation) return
        // The dragged annotation takes the target's z index, so it lands at the target's place in
        // that page's drawing order.
        provider.moveAnnotation(annotation, provider.getZIndex(targetAnnotation))
    }

    private fun removeAllAnnotations() {
        val provider = document?.annotationProvider ?: return
        // Only annotations in the shown list are removed, so links, widgets and anything not yet
        // loaded stay on the pages.
        viewModel.state.value.annotations.mapNotNull { it.annotation }.forEach { provider.removeAnnotationFromPage(it) }
    }

    private companion object {
        const val LOG_TAG = "PSPDF.AnnotationList"

        /** Form fields are left to the forms and links to the page; every other annotation is listed. */
        val LISTED_TYPES: EnumSet<AnnotationType> = EnumSet.complementOf(EnumSet.of(AnnotationType.NONE, AnnotationType.LINK, AnnotationType.WIDGET))
    }
}
