package com.pspdfkit.ui

import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.setFrom
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.IntSize
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.ImageDocumentLoader
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.specialMode.AnnotationCreationController
import com.pspdfkit.internal.specialMode.showStampPicker
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import com.pspdfkit.internal.views.page.PageOverlay
import com.pspdfkit.internal.views.page.rememberPageModeHandler
import com.pspdfkit.listeners.scrolling.DocumentScrollListener
import com.pspdfkit.listeners.scrolling.ScrollState
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.min

private const val LOG_TAG = "PSPDF.PdfFragment"

/**
 * Loads the document of its URI, shows its pages and holds the annotation selection. Its events go to the
 * [PdfUiFragment] that holds it.
 */
open class PdfFragment : Fragment(), AnnotationManager {

    /** The document configuration; set by the [PdfUiFragment] before the fragment is added. */
    var configuration: PdfConfiguration = PdfConfiguration()
        internal set

    /** The loaded document, or null before it is loaded. */
    var document: PdfDocument? by mutableStateOf(null)
        private set

    private var currentPage by mutableIntStateOf(0)

    /** The annotations selected now. */
    var selectedAnnotations: List<Annotation> = emptyList()
        private set

    /** The annotation configuration of this viewer. */
    val annotationConfiguration: AnnotationConfigurationRegistry by lazy { AnnotationConfigurationRegistry() }

    private val selectedListeners = CopyOnWriteArrayList<AnnotationManager.OnAnnotationSelectedListener>()
    private val deselectedListeners = CopyOnWriteArrayList<AnnotationManager.OnAnnotationDeselectedListener>()
    private val scrollListeners = CopyOnWriteArrayList<DocumentScrollListener>()

    /** The controller handed to the selection listeners. */
    private val selectionController = object : AnnotationSelectionController {}

    private val host: PdfUiFragment?
        get() = parentFragment as? PdfUiFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { currentPage = it.getInt(STATE_PAGE_INDEX) }
        val arguments = requireArguments()
        val uri = requireNotNull(BundleCompat.getParcelable(arguments, ARG_URI, Uri::class.java))
        val isImage = arguments.getBoolean(ARG_IS_IMAGE)
        val context = requireContext().applicationContext
        ApplicationContextProvider.setApplicationContext(context)
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    if (isImage) ImageDocumentLoader.openDocument(context, uri) else PdfDocumentLoader.openDocument(context, uri)
                }
            }
            result.onSuccess { loaded ->
                currentPage = currentPage.coerceIn(0, loaded.pageCount - 1)
                document = loaded
                host?.onDocumentLoaded(loaded)
            }.onFailure { exception ->
                PdfLog.e(LOG_TAG, "The document at $uri could not be loaded.", exception)
                host?.onDocumentLoadFailed(exception)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                document?.let {
                    Column {
                        annotationCreationController?.let { controller ->
                            AnnotationCreationToolbar(controller, onClose = {
                                host?.implementation?.onOptionsItemSelectedById(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS) ?: setAnnotationCreationMode(false)
                            })
                        }
                        PageView(it)
                    }
                }
            }
        }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_PAGE_INDEX, currentPage)
    }

    /** Changes are kept when the viewer leaves the screen. */
    override fun onStop() {
        super.onStop()
        if (document?.wasModified() == true) save()
    }

    /** The index of the page shown. */
    val pageIndex: Int
        get() = currentPage

    /** Shows the page at [pageIndex]. */
    fun setPageIndex(pageIndex: Int) {
        val document = document ?: return
        require(pageIndex in 0 until document.pageCount) { "Page index $pageIndex is not in 0 until ${document.pageCount}." }
        if (pageIndex == currentPage) return
        currentPage = pageIndex
        renderPage()
        host?.onPageChanged(document, pageIndex)
    }

    /** Adds [annotation] to its page and shows the page again; with [selectAnnotation] it is selected. */
    fun addAnnotationToPage(annotation: Annotation, selectAnnotation: Boolean) {
        val document = document ?: return
        document.annotationProvider.addAnnotationToPage(annotation)
        notifyPageUpdated(annotation.pageIndex)
        if (selectAnnotation) setSelectedAnnotation(annotation)
    }

    /** Selects [annotation] unless a selection listener refuses it. */
    fun setSelectedAnnotation(annotation: Annotation) {
        if (selectedListeners.any { !it.onPrepareAnnotationSelection(selectionController, annotation, false) }) return
        clearSelectedAnnotations()
        selectedAnnotations = listOf(annotation)
        selectedListeners.forEach { it.onAnnotationSelected(annotation, false) }
        selectedListeners.forEach { it.onAnnotationSelectionFinished(selectedAnnotations, false) }
    }

    /** Deselects the selected annotations. */
    fun clearSelectedAnnotations() {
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
        val host = host
        val options = DocumentSaveOptions()
        if (host != null && !host.onDocumentSave(document, options)) {
            host.onDocumentSaveCancelled(document)
            return
        }
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { runCatching { document.saveIfModified(options) } }
            result.onSuccess { host?.onDocumentSaved(document) }
                .onFailure { exception ->
                    PdfLog.e(LOG_TAG, "The document could not be saved.", exception)
                    host?.onDocumentSaveFailed(document, exception)
                }
        }
    }

    fun addDocumentScrollListener(listener: DocumentScrollListener) {
        scrollListeners.addIfAbsent(listener)
    }

    fun removeDocumentScrollListener(listener: DocumentScrollListener) {
        scrollListeners.remove(listener)
    }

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
        scrollListeners.forEach { it.onScrollStateChanged(state) }
    }

    /** Called by the page view when the zoom of the page at [pageIndex] changes to [scale]. */
    internal fun notifyZoomed(pageIndex: Int, scale: Float) {
        document?.let { host?.onDocumentZoomed(it, pageIndex, scale) }
    }

    /** Renders the page again and tells the holder that its content changed. */
    internal fun notifyPageUpdated(pageIndex: Int) {
        renderPage()
        document?.let { host?.onPageUpdated(it, pageIndex) }
    }

    /**
     * A tap on the page at [pagePosition] (PDF points): the holder decides first; otherwise the annotation under it is
     * selected where editing it is allowed, a selection is cleared, or the user interface is shown or hidden.
     */
    internal fun onPageTapped(pageIndex: Int, pagePosition: PointF) {
        val document = document ?: return
        val annotation = document.annotationProvider.getAnnotations(pageIndex)
            .lastOrNull { it.boundingBox.contains(pagePosition.x, pagePosition.y) }
        if (host?.onPageClick(document, pageIndex, null, pagePosition, annotation) == true) return
        when {
            annotation != null && Modules.getFeatures().canEditAnnotation(configuration, annotation) -> setSelectedAnnotation(annotation)
            selectedAnnotations.isNotEmpty() -> clearSelectedAnnotations()
            else -> host?.implementation?.toggleImmersiveMode()
        }
    }

    /** A tap beside the page. */
    internal fun onDocumentTapped() {
        if (host?.onDocumentClick() == true) return
        host?.implementation?.toggleImmersiveMode()
    }

    /** The size of the page view, in pixels. */
    private var viewSize by mutableStateOf(IntSize.Zero)

    /** Annotation creation mode while it is on: its toolbar is shown and its tool's handler takes the page's touches. */
    internal var annotationCreationController: AnnotationCreationController? by mutableStateOf(null)
        private set

    /** Draws the page again when the creation mode changes its annotations (some change off the main thread). */
    private val pageUpdater = AnnotationProvider.OnAnnotationUpdatedListener { annotation ->
        lifecycleScope.launch(Dispatchers.Main) { notifyPageUpdated(annotation.pageIndex) }
    }

    /** Turns annotation creation mode on or off; the menu's annotation item does it. */
    internal fun setAnnotationCreationMode(enabled: Boolean) {
        val document = document
        document?.annotationProvider?.removeOnAnnotationUpdatedListener(pageUpdater)
        annotationCreationController = if (!enabled || document == null) null else AnnotationCreationController(configuration).apply {
            annotationEditor = { setSelectedAnnotation(it) }
            stampPicker = { pageIndex, point -> showStampPicker(childFragmentManager, document, pageIndex, point) }
            document.annotationProvider.addOnAnnotationUpdatedListener(pageUpdater)
        }
    }

    /** The shown page rendered to fit [viewSize]. */
    private var pageBitmap by mutableStateOf<Bitmap?>(null)

    private var renderJob: Job? = null

    /** Renders the shown page at the size that fits the view. */
    private fun renderPage() {
        val document = document ?: return
        if (viewSize.width == 0 || viewSize.height == 0) return
        val pageIndex = currentPage
        val pageSize = document.getPageSize(pageIndex)
        val scale = min(viewSize.width / pageSize.width, viewSize.height / pageSize.height)
        val width = (pageSize.width * scale).toInt().coerceAtLeast(1)
        val height = (pageSize.height * scale).toInt().coerceAtLeast(1)
        renderJob?.cancel()
        renderJob = lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                runCatching { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { document.renderPage(pageIndex, it) } }
            }.onSuccess { pageBitmap = it }
                .onFailure { PdfLog.e(LOG_TAG, "Page $pageIndex could not be rendered.", it) }
        }
    }

    /** The page shown as one rendered image, fitted into the view; a tap beside it is a tap on the document. */
    @Composable
    private fun PageView(document: PdfDocument) {
        val pageIndex = currentPage
        val pageSize = document.getPageSize(pageIndex)
        val modifier = Modifier.fillMaxSize()
            .onSizeChanged { size ->
                viewSize = size
                renderPage()
            }
            .pointerInput(pageIndex) {
                detectTapGestures { offset: Offset ->
                    val scale = min(size.width / pageSize.width, size.height / pageSize.height)
                    val x = (offset.x - (size.width - pageSize.width * scale) / 2) / scale
                    val y = (offset.y - (size.height - pageSize.height * scale) / 2) / scale
                    if (x in 0f..pageSize.width && y in 0f..pageSize.height) {
                        // Page coordinates start at the bottom left.
                        onPageTapped(pageIndex, PointF(x, pageSize.height - y))
                    } else {
                        onDocumentTapped()
                    }
                }
            }
        Box(modifier) {
            pageBitmap?.let { Image(it.asImageBitmap(), contentDescription = null, modifier = Modifier.fillMaxSize()) }
            // The page is fitted and centred, as the image shows it.
            val scale = min(viewSize.width / pageSize.width, viewSize.height / pageSize.height)
            val pageToView = Matrix().apply {
                setFrom(
                    android.graphics.Matrix().apply {
                        setScale(scale, -scale)
                        postTranslate((viewSize.width - pageSize.width * scale) / 2, (viewSize.height + pageSize.height * scale) / 2)
                    },
                )
            }
            PageOverlay(document, pageIndex, pageToView, rememberPageModeHandler(annotationCreationController))
        }
    }

    companion object {
        private const val ARG_URI = "PdfFragment.uri"
        private const val ARG_IS_IMAGE = "PdfFragment.isImage"
        private const val STATE_PAGE_INDEX = "PdfFragment.pageIndex"

        /** A fragment for the document (or, with [isImage], the image) at [uri]. */
        @JvmStatic
        fun newInstance(uri: Uri, configuration: PdfConfiguration, isImage: Boolean = false): PdfFragment =
            PdfFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_URI, uri)
                    putBoolean(ARG_IS_IMAGE, isImage)
                }
                this.configuration = configuration
            }
    }
}
