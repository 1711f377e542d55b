/*
 * Loads one document or image off the main thread, then shows its pages in a Compose view. Taps,
 * zooms, scrolls, page changes and saves go back to the enclosing PdfUiFragment. The state the
 * composition reads is Compose snapshot state, so changing it recomposes the view: configuration,
 * document, current page, selection and modes. One page is redrawn by invalidating the rendering
 * cache and then bumping its count in pageVersions. Annotation creation, content editing and form
 * editing are drawn as layers in pageOverlay. The document exists only after the coroutine in
 * onCreate finishes, so most methods return early while it is null.
 */
package com.pspdfkit.ui

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.compose.provider.PdfDocumentDataProvider
import com.pspdfkit.compose.provider.PdfDocumentTextProvider
import com.pspdfkit.compose.ui.PageViewHost
import com.pspdfkit.compose.ui.PspdfKitView
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.compose.SdkConfiguration
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.ImageDocumentLoader
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.topmostAt
import com.pspdfkit.internal.contentediting.ContentEditingController
import com.pspdfkit.internal.undo.contentediting.ContentEditingUndoHistory
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.views.page.ContentEditingLayer
import com.pspdfkit.internal.audio.AudioModeManager
import com.pspdfkit.internal.forms.FormElementEditor
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.internal.specialMode.AnnotationCreationController
import com.pspdfkit.internal.specialMode.showStampPicker
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import com.pspdfkit.internal.views.annotations.AnnotationSelectionOverlay
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactory
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactoryImpl
import com.pspdfkit.internal.views.inspector.AnnotationEditingInspector
import com.pspdfkit.internal.views.page.PageOverlay
import com.pspdfkit.internal.views.page.rememberPageModeHandler
import com.pspdfkit.internal.bitmaps.FullPageRenderingCache
import com.pspdfkit.listeners.scrolling.DocumentScrollListener
import com.pspdfkit.listeners.scrolling.ScrollState
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

private const val LOG_TAG = "PSPDF.PdfFragment"

/**
 * Loads the document of its URI, shows its pages and holds the annotation selection. Its events go to the
 * [PdfUiFragment] that holds it.
 */
open class PdfFragment : Fragment(), AnnotationManager {

    /** The document configuration; set by the [PdfUiFragment] before the fragment is added. A new one lays out the pages again. */
    var configuration: PdfConfiguration by mutableStateOf(PdfConfiguration())
        /**
         * PdfUiFragment writes it when it makes the child, and again when the settings dialog
         * applies changes; the next composition then uses the new scroll direction and mode.
         */
        internal set

    /** The loaded document, or null before it is loaded. */
    var document: PdfDocument? by mutableStateOf(null)
        private set

    /**
     * Snapshot state, so SdkConfiguration.selectedIndex follows it. It is restored from saved
     * state in onCreate and clamped to the page range once the document has loaded.
     */
    private var currentPage by mutableIntStateOf(0)

    /** The annotations selected now. */
    var selectedAnnotations: List<Annotation> by mutableStateOf(emptyList())
        /**
         * Changed only by selectAnnotations and clearSelectedAnnotations, so the listeners always
         * hear of every change.
         */
        private set

    /** Makes the views that show the selected annotations over their pages. */
    internal open val annotationViewsFactory: AnnotationViewsFactory by lazy { AnnotationViewsFactoryImpl(requireContext(), this, configuration) }

    /** The annotation configuration of this viewer. */
    val annotationConfiguration: AnnotationConfigurationRegistry by lazy { AnnotationConfigurationRegistry() }

    /**
     * Copy-on-write lists let a listener remove itself while the list is being iterated. The add
     * methods use addIfAbsent, so a listener added twice is told only once.
     */
    private val selectedListeners = CopyOnWriteArrayList<AnnotationManager.OnAnnotationSelectedListener>()
    private val deselectedListeners = CopyOnWriteArrayList<AnnotationManager.OnAnnotationDeselectedListener>()
    private val scrollListeners = CopyOnWriteArrayList<DocumentScrollListener>()

    /** The controller handed to the selection listeners. */
    private val selectionController = object : AnnotationSelectionController {}

    /**
     * Null when this fragment is not a child of a PdfUiFragment. In that case every holder
     * callback is skipped, and save goes ahead without asking.
     */
    private val host: PdfUiFragment?
        get() = parentFragment as? PdfUiFragment

    /** What the annotation views reach of the fragment: the view group that shows the pages. */
    internal val internal = Internal()

    internal inner class Internal {
        val viewCoordinator = ViewCoordinator()
    }

    internal inner class ViewCoordinator {
        /**
         * This is the ComposeView made in onCreateView while the view exists. It is null before
         * onCreateView and after onDestroyView.
         */
        val documentView: ViewGroup? get() = view as? ViewGroup
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved page is restored before the load starts, so the clamp below also applies to
        // it.
        savedInstanceState?.let { currentPage = it.getInt(STATE_PAGE_INDEX) }
        val arguments = requireArguments()
        // Throws if the arguments hold no URI, which happens when the fragment was not made
        // through newInstance.
        val uri = requireNotNull(BundleCompat.getParcelable(arguments, ARG_URI, Uri::class.java))
        val isImage = arguments.getBoolean(ARG_IS_IMAGE)
        // The background load is given only the application context.
        val context = requireContext().applicationContext
        ApplicationContextProvider.setApplicationContext(context)
        // lifecycleScope cancels the load if the fragment is destroyed first. The result is
        // handled back on the main thread.
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                // runCatching turns any loading exception into a failed Result.
                runCatching { openDocument(context, uri, isImage) }
            }
            // The saved page is clamped to the document. For example, a saved index 12 with a
            // 10-page document becomes 9.
            result.onSuccess { loaded ->
                currentPage = currentPage.coerceIn(0, loaded.pageCount - 1)
                // The audio manager is made and its state restored before document is set, so it
                // exists by the first composition that shows the pages.
                audioModeManager = AudioModeManager(requireContext(), loaded).also { audio -> savedInstanceState?.let(audio::onRestoreInstanceState) }
                // Setting document recomposes the view, from empty to the pages.
                document = loaded
                host?.onDocumentLoaded(loaded)
            }.onFailure { exception ->
                PdfLog.e(LOG_TAG, "The document at $uri could not be loaded.", exception)
                // On failure, document stays null: the view stays empty and the methods that need
                // the document return early.
                host?.onDocumentLoadFailed(exception)
            }
        }
    }

    /** Opens the document (or, with [isImage], the image) at [uri]; off the main thread. */
    internal open fun openDocument(context: Context, uri: Uri, isImage: Boolean): PdfDocument =
        if (isImage) ImageDocumentLoader.openDocument(context, uri) else PdfDocumentLoader.openDocument(context, uri)

    /** Drawn above each page image by the page viewer (see [PageViewHost.pageOverlay]). */
    internal var pageOverlay: @Composable BoxScope.(pageIndex: Int, pageToView: Matrix) -> Unit by mutableStateOf({ pageIndex, pageToView ->
        document?.let {
            // rememberPageModeHandler is given annotationCreationController, which is null outside
            // annotation creation mode.
            PageOverlay(it, pageIndex, pageToView, rememberPageModeHandler(annotationCreationController)) {
                // The layer is drawn only while the mode is on. The controller is kept after the
                // mode is left, so entering again reuses it. The layer's callback switches whether
                // the page's own text is rendered.
                contentEditingController?.takeIf { isContentEditingMode }?.let { controller ->
                    ContentEditingLayer(controller, contentEditingUndoHistory, it, pageIndex, pageToView) { enabled -> setPageTextRendered(pageIndex, enabled) }
                }
                AnnotationSelectionOverlay(this@PdfFragment, it, pageIndex, pageToView)
                // Only the page holding the edited field's widget gets the editor. Closing it
                // clears editedFormElement, and each write redraws the page so the new value
                // shows.
                editedFormElement?.takeIf { element -> element.annotation.pageIndex == pageIndex }?.let { element ->
                    FormElementEditor(element, pageToView, onClose = { editedFormElement = null }, onWritten = { notifyPageUpdated(pageIndex) })
                }
            }
        }
    })

    /** The document's content editing, made when the mode is first entered; its changes are undone in order. */
    private var contentEditingController: ContentEditingController? = null
    /**
     * One history shared by the content editing layers of all pages.
     */
    internal val contentEditingUndoHistory = ContentEditingUndoHistory()

    /** Whether content editing mode is on: each page's text blocks are shown, and a tapped one is edited. */
    internal var isContentEditingMode by mutableStateOf(false)
        private set

    /** Turns content editing mode on or off; the menu's content editing item does it. Leaving it saves the changes. */
    internal fun setContentEditingMode(enabled: Boolean) {
        // The call is ignored until the document has loaded.
        val document = document ?: return
        // The controller is made on the first entry only.
        if (enabled && contentEditingController == null) contentEditingController = ContentEditingController(document.asInternalDocument())
        isContentEditingMode = enabled
        // Leaving the mode saves only when the document reports changes, and the holder may still
        // cancel the save.
        if (!enabled && document.wasModified()) save()
    }

    /** Records into and plays the document's sound annotations; made when the document is loaded. */
    internal var audioModeManager: AudioModeManager? = null
        private set

    /** The form field being edited over its page, or null. */
    private var editedFormElement: FormElement? by mutableStateOf(null)

    /** Annotation creation mode while it is on: its toolbar is shown and its tool's handler takes the pages' touches. */
    internal var annotationCreationController: AnnotationCreationController? by mutableStateOf(null)
        /**
         * Setting it shows or removes the creation toolbar above the pages and changes the page
         * mode handler in pageOverlay.
         */
        private set

    /** Draws a page again when the creation mode changes its annotations (some change off the main thread). */
    private val pageUpdater = AnnotationProvider.OnAnnotationUpdatedListener { annotation ->
        lifecycleScope.launch(Dispatchers.Main) { notifyPageUpdated(annotation.pageIndex) }
    }

    /** Turns annotation creation mode on or off; the menu's annotation item does it. */
    internal open fun setAnnotationCreationMode(enabled: Boolean) {
        // The document is read once, so the listener is removed from, and added back to, the same
        // document.
        val document = document
        // The listener is always removed first, so enabling the mode twice does not register it
        // twice.
        document?.annotationProvider?.removeOnAnnotationUpdatedListener(pageUpdater)
        // Only leaving the mode stops audio; a recording or playback started in the mode ends
        // here.
        if (!enabled) audioModeManager?.stop()
        // A controller is made only when enabling with a loaded document; otherwise the mode is
        // off. Its callbacks send an edited annotation to selection, a stamp request to the picker
        // dialog and a sound request to the audio manager, each at the tapped page and point.
        annotationCreationController = if (!enabled || document == null) null else AnnotationCreationController(configuration).apply {
            annotationEditor = { setSelectedAnnotation(it) }
            stampPicker = { pageIndex, point -> showStampPicker(childFragmentManager, document, pageIndex, point) }
            soundRecorder = { pageIndex, point -> audioModeManager?.recordAt(pageIndex, point, childFragmentManager) }
            // The listener is registered only when a controller is made, which matches the removal
            // above.
            document.annotationProvider.addOnAnnotationUpdatedListener(pageUpdater)
        }
    }

    /**
     * Shared with the data provider made in onCreateView; notifyPageUpdated clears one page of it.
     */
    internal val renderingCache = FullPageRenderingCache()
    /**
     * Snapshot map from page index to redraw count. An absent page counts as 0, so two updates of
     * page 3 give version 2. The page viewer reads these counts through pageViewHost.
     */
    private val pageVersions = mutableStateMapOf<Int, Int>()

    /** Pages rendered without their own text, as content editing draws their text blocks itself. */
    private val pagesWithoutText: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    private fun setPageTextRendered(pageIndex: Int, enabled: Boolean) {
        // add and remove return whether the set changed, so the version is bumped only on a real
        // change. Hiding the text of page 2 twice bumps its version once.
        val changed = if (enabled) pagesWithoutText.remove(pageIndex) else pagesWithoutText.add(pageIndex)
        if (changed) pageVersions[pageIndex] = pageVersion(pageIndex) + 1
    }

    /** Counts the times the page at [pageIndex] was drawn again. */
    internal fun pageVersion(pageIndex: Int) = pageVersions[pageIndex] ?: 0

    /**
     * The adapter given to PspdfKitView. It reports the current page and sends taps, shown pages,
     * zoom and scroll state to this fragment's methods. A shown page goes through setPageIndex,
     * which ignores the page already current.
     */
    private val pageViewHost = object : PageViewHost {
        // The getter reads the snapshot state on each call, so the viewer always sees the latest
        // page.
        override val pageIndex get() = currentPage
        override fun onPageTap(pageIndex: Int, pagePoint: PointF) = onPageTapped(pageIndex, pagePoint)
        override fun onDocumentTap() = onDocumentTapped()
        override fun onPageShown(pageIndex: Int) = setPageIndex(pageIndex)
        override fun onZoom(pageIndex: Int, scale: Float) = notifyZoomed(pageIndex, scale)
        override fun onScrollStateChanged(state: ScrollState) = notifyScrollStateChanged(state)
        override fun pageVersion(pageIndex: Int) = this@PdfFragment.pageVersion(pageIndex)
        // The current lambda is returned on each read, so assigning pageOverlay takes effect in
        // the next composition.
        override val pageOverlay get() = this@PdfFragment.pageOverlay
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, which
            // matches the fragment's view lifetime.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Nothing is composed until the document has loaded; setting document recomposes
                // this content.
                val document = document ?: return@setContent
                // The providers are remembered per document, so recompositions for page or mode
                // changes reuse them. Text rendering is decided per page against pagesWithoutText.
                val dataProvider = remember(document) { PdfDocumentDataProvider(document, renderingCache, isTextRendered = { it !in pagesWithoutText }) }
                val textProvider = remember(document) { PdfDocumentTextProvider(document) }
                // Rebuilt in every composition from the current configuration and page, so a new
                // configuration or a page change reaches the viewer.
                val sdkConfiguration = SdkConfiguration(
                    scrollDirection = configuration.scrollDirection,
                    pageScrollMode = configuration.scrollMode,
                    selectedIndex = currentPage,
                )
                Column {
                    // Closing the toolbar goes through the holder's menu, which also clears
                    // shownViewId. The elvis turns the mode off directly only when there is no
                    // holder or no implementation; a false result from the holder is not a
                    // fallback.
                    annotationCreationController?.let { controller ->
                        AnnotationCreationToolbar(controller, onClose = {
                            host?.implementation?.onOptionsItemSelectedById(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS) ?: setAnnotationCreationMode(false)
                        })
                    }
                    // The box takes the height left under the toolbar, and the inspector is
                    // aligned to its bottom edge over the pages.
                    Box(Modifier.weight(1f)) {
                        PspdfKitView(sdkConfiguration, dataProvider, textProvider, pageViewHost)
                        AnnotationEditingInspector(this@PdfFragment, Modifier.align(Alignment.BottomCenter))
                    }
                }
            }
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Views made by the factory are released with the view. The factory is lazy, so this line
        // creates it if nothing used it before.
        annotationViewsFactory.onDestroyViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onCreate restores the page at once. The audio state is restored only after the document
        // has loaded.
        outState.putInt(STATE_PAGE_INDEX, currentPage)
        audioModeManager?.onSaveInstanceState(outState)
    }

    /** Changes are kept when the viewer leaves the screen. */
    override fun onStop() {
        super.onStop()
        // Audio is paused and changes are saved whenever the viewer leaves the screen, with the
        // holder still able to cancel the save.
        audioModeManager?.pause()
        if (document?.wasModified() == true) save()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The audio manager is released only with the fragment, not with its view.
        audioModeManager?.release()
    }

    /** The index of the page shown. */
    val pageIndex: Int
        get() = currentPage

    /** Shows the page at [pageIndex]. */
    fun setPageIndex(pageIndex: Int) {
        // Ignored until the document has loaded.
        val document = document ?: return
        // An out-of-range index throws IllegalArgumentException. With 10 pages, 9 is the last
        // accepted index and 10 is rejected.
        require(pageIndex in 0 until document.pageCount) { "Page index $pageIndex is not in 0 until ${document.pageCount}." }
        // The same page returns early, so the holder is told only of real changes, including when
        // the viewer reports the page already current.
        if (pageIndex == currentPage) return
        currentPage = pageIndex
        host?.onPageChanged(document, pageIndex)
    }

    /** Adds [annotation] to its page and shows the page again; with [selectAnnotation] it is selected. */
    fun addAnnotationToPage(annotation: Annotation, selectAnnotation: Boolean) {
        val document = document ?: return
        // The annotation is added first; then the page's cache is cleared and its version bumped
        // so it redraws with the annotation.
        document.annotationProvider.addAnnotationToPage(annotation)
        notifyPageUpdated(annotation.pageIndex)
        // Selecting still goes through the selection listeners, which may refuse it; the
        // annotation stays added either way.
        if (selectAnnotation) setSelectedAnnotation(annotation)
    }

    /** Selects [annotation] unless a selection listener refuses it. */
    fun setSelectedAnnotation(annotation: Annotation) = selectAnnotations(listOf(annotation))

    /** Selects [annotations] unless a selection listener refuses one of them; none deselects. */
    internal fun selectAnnotations(annotations: List<Annotation>) {
        // Every selection listener is asked about every annotation before anything changes, and
        // one refusal keeps the old selection. An empty list asks nobody, so the call just clears
        // the selection.
        if (annotations.any { annotation -> selectedListeners.any { !it.onPrepareAnnotationSelection(selectionController, annotation, false) } }) return
        // The old selection is cleared first, so deselection listeners hear of it before selection
        // listeners hear of the new one.
        clearSelectedAnnotations()
        if (annotations.isEmpty()) return
        selectedAnnotations = annotations
        // Each listener hears of each annotation in turn, then once of the whole list.
        annotations.forEach { annotation -> selectedListeners.forEach { it.onAnnotationSelected(annotation, false) } }
        selectedListeners.forEach { it.onAnnotationSelectionFinished(selectedAnnotations, false) }
    }

    /** Deselects the selected annotations. */
    fun clearSelectedAnnotations() {
        // The old list is read before it is replaced, so when the listeners are told,
        // selectedAnnotations is already empty.
        val deselected = selectedAnnotations
        selectedAnnotations = emptyList()
        deselected.forEach { annotation -> deselectedListeners.forEach { it.onAnnotationDeselected(annotation, false) } }
    }

    /**
     * Saves the document if it changed: the holder's [PdfUiFragment.onDocumentSave] decides, and its save callbacks
     * are told the outcome.
     */
    fun save() {
        val document = document ?: return
        // The holder is read once, so every callback of this save goes to the same holder.
        val host = host
        val options = DocumentSaveOptions()
        // With no holder the save goes ahead. A holder returning false cancels it and is told
        // through onDocumentSaveCancelled.
        if (host != null && !host.onDocumentSave(document, options)) {
            host.onDocumentSaveCancelled(document)
            return
        }
        // The save runs on the IO dispatcher; the result is handled back on the main thread.
        lifecycleScope.launch {
            // saveIfModified returns whether it wrote anything; a thrown exception becomes a
            // failed Result.
            val result = withContext(Dispatchers.IO) { runCatching { document.saveIfModified(options) } }
            // Only an actual write redraws the pages content editing worked on. The holder hears
            // of success even when nothing needed writing.
            result.onSuccess { saved ->
                // Changed text blocks are written into their pages' content.
                if (saved) contentEditingController?.searchedPages?.forEach(::notifyPageUpdated)
                host?.onDocumentSaved(document)
            }
                .onFailure { exception ->
                    PdfLog.e(LOG_TAG, "The document could not be saved.", exception)
                    host?.onDocumentSaveFailed(document, exception)
                }
        }
    }

    fun addDocumentScrollListener(listener: DocumentScrollListener) {
        // Adding a listener already present does nothing, and removing one that is absent does
        // nothing either.
        scrollListeners.addIfAbsent(listener)
    }

    fun removeDocumentScrollListener(listener: DocumentScrollListener) {
        scrollListeners.remove(listener)
    }

    /**
     * The selection listeners are asked and told in selectAnnotations. The deselection listeners
     * are told in clearSelectedAnnotations.
     */
    override fun addOnAnnotationSelectedListener(listener: AnnotationManager.OnAnnotationSelectedListener) {
        selectedListeners.addIfAbsent(listener)
    }

    override fun removeOnAnnotationSelectedListener(listener: AnnotationManager.OnAnnotationSelectedListener) {
        selectedListeners.remove(listener)
    }

    override fun addOnAnnotationDeselectedListener(listener: AnnotationManager.OnAnnotationDeselectedListener) {
        deselectedListeners.addIfAbsent(listener)
    }

    override fun removeOnAnnotationDeselectedListener(listener: AnnotationManager.OnAnnotationDeselectedListener) {
        deselectedListeners.remove(listener)
    }

    /** Called by the page view when the page's scroll state changes. */
    internal fun notifyScrollStateChanged(state: ScrollState) {
        // Every registered listener gets each state, in the order they were added.
        scrollListeners.forEach { it.onScrollStateChanged(state) }
    }

    /** Called by the page view when the zoom of the page at [pageIndex] changes to [scale]. */
    internal fun notifyZoomed(pageIndex: Int, scale: Float) {
        // A zoom is reported only while a document is loaded and a holder exists.
        document?.let { host?.onDocumentZoomed(it, pageIndex, scale) }
    }

    /** Renders the page again and tells the holder that its content changed. */
    internal fun notifyPageUpdated(pageIndex: Int) {
        val document = document ?: return
        // The cache is cleared before the version is bumped, so the redraw brought by the new
        // version finds no stale image of the page.
        renderingCache.invalidateForPage(document, pageIndex)
        pageVersions[pageIndex] = pageVersion(pageIndex) + 1
        host?.onPageUpdated(document, pageIndex)
    }

    /**
     * A tap on the page at [pagePosition] (PDF points): the holder decides first; otherwise the annotation under it is
     * selected where editing it is allowed, a selection is cleared, or the user interface is shown or hidden.
     */
    internal fun onPageTapped(pageIndex: Int, pagePosition: PointF) {
        val document = document ?: return
        // topmostAt picks one annotation under the point, or null when none is there.
        val annotation = document.annotationProvider.getAnnotations(pageIndex).topmostAt(pagePosition)
        // The holder sees every tap first. It gets no MotionEvent, since the tap arrives as a page
        // point.
        if (host?.onPageClick(document, pageIndex, null, pagePosition, annotation) == true) return
        // Playing a sound or opening a form editor comes before selection.
        if (playOrEdit(document, annotation)) return
        when {
            // An annotation is selected only where the features allow editing it. Otherwise a tap
            // clears any selection, and a tap with nothing selected toggles immersive mode. For
            // example, a tap on empty page area with a note selected deselects the note, and a
            // second tap hides the user interface.
            annotation != null && Modules.getFeatures().canEditAnnotation(configuration, annotation) -> setSelectedAnnotation(annotation)
            selectedAnnotations.isNotEmpty() -> clearSelectedAnnotations()
            else -> host?.implementation?.toggleImmersiveMode()
        }
    }

    /** A tap plays a sound annotation, or edits a text or choice field of the form where forms may be filled in. */
    private fun playOrEdit(document: PdfDocument, annotation: Annotation?): Boolean {
        // Every tap that gets past the holder closes an open form editor, even one that then
        // selects or toggles.
        editedFormElement = null
        // Only text and choice fields get the inline editor; other widgets fall through to
        // selection.
        val formElement = (annotation as? WidgetAnnotation)?.formElement?.takeIf { it is TextFormElement || it is ChoiceFormElement }
        when {
            // Without an audio manager, a sound annotation falls through to selection.
            annotation is SoundAnnotation -> audioModeManager?.play(annotation) ?: return false
            formElement != null && Modules.getFeatures().hasFormsLicenseAndIsEnabled(configuration, document) -> editedFormElement = formElement
            else -> return false
        }
        return true
    }

    /** A tap beside the page. */
    internal fun onDocumentTapped() {
        // If the holder consumes the tap, immersive mode is left as it is.
        if (host?.onDocumentClick() == true) return
        host?.implementation?.toggleImmersiveMode()
    }

    companion object {
        private const val ARG_URI = "PdfFragment.uri"
        private const val ARG_IS_IMAGE = "PdfFragment.isImage"
        /**
         * The keys carry a class prefix, so they do not clash with other entries in the same
         * bundle.
         */
        private const val STATE_PAGE_INDEX = "PdfFragment.pageIndex"

        /** A fragment for the document (or, with [isImage], the image) at [uri]. */
        @JvmStatic
        fun newInstance(uri: Uri, configuration: PdfConfiguration, isImage: Boolean = false): PdfFragment =
            PdfFragment().apply {
                // Only the URI and the image flag go into the arguments, which the fragment
                // manager keeps across recreation. The configuration is set as a plain property.
                arguments = Bundle().apply {
                    putParcelable(ARG_URI, uri)
                    putBoolean(ARG_IS_IMAGE, isImage)
                }
                this.configuration = configuration
            }
    }
}
