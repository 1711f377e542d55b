/*
 * Composes the layers drawn over a single page. PageOverlay hands a PageLayout to the active mode
 * handler, routes the page's touches to it, and redraws its preview whenever the handler calls
 * invalidate. rememberPageModeHandler builds that handler from the annotation creation
 * controller's active tool. ContentEditingLayer wraps a ContentEditingModeHandler in an Android
 * view, attaches it once per layer, pushes each new page-to-view matrix to it, and reports whether
 * the page image should draw its own text. Both composables detach their handler when they leave
 * the composition.
 */
package com.pspdfkit.internal.views.page

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.RequestDisallowInterceptTouchEvent
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.contentediting.ContentEditingController
import com.pspdfkit.internal.specialMode.AnnotationCreationController
import com.pspdfkit.internal.undo.contentediting.ContentEditingUndoHistory
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler
import com.pspdfkit.internal.views.page.handler.PageLayout
import com.pspdfkit.internal.views.page.handler.PageModeHandler

/**
 * The layer above a page of the viewer. The page's touches go to [modeHandler], the handler of the active special mode
 * (none: the touches pass to the page); a gesture whose first touch it takes stays with it to its end, and the pages do
 * not scroll under it. The handler gets the page through [pageToView], the matrix from PDF points to this
 * layer's pixels, and draws its preview here. [content] is shown above, positioned with the same matrix.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun PageOverlay(
    document: PdfDocument,
    pageIndex: Int,
    pageToView: Matrix,
    modeHandler: PageModeHandler?,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = {},
) {
    // A counter bumped by invalidate. Its only reader is the drawBehind block, so a bump repeats
    // the draw phase alone, without recomposition or layout.
    var drawRequests by remember { mutableIntStateOf(0) }
    // Lets the remembered pageLayout read the latest matrix without being rebuilt when pageToView
    // changes.
    val currentPageToView by rememberUpdatedState(pageToView)
    // A new document or page index makes a new layout; the effect below then detaches the handler
    // and attaches it to the new one.
    val pageLayout = remember(document, pageIndex) {
        object : PageLayout {
            override val document = document
            override val pageIndex = pageIndex

            /**
             * Fills reuse when one is given, to avoid a new Matrix per call. It receives a copy of
             * the current matrix, so callers cannot change the overlay's matrix.
             */
            override fun getPdfToViewTransformation(reuse: Matrix?) = (reuse ?: Matrix()).apply { set(currentPageToView) }

            override fun invalidate() {
                drawRequests++
            }
        }
    }
    // Keyed on handler and layout, so a new handler or page detaches the old handler before the
    // new one attaches.
    DisposableEffect(modeHandler, pageLayout) {
        modeHandler?.onAttach(pageLayout)
        onDispose { modeHandler?.onDetach() }
    }
    // Calling it with true stops the parents from intercepting the gesture, so the pages do not
    // scroll under it.
    val keepGesture = remember { RequestDisallowInterceptTouchEvent() }
    val handlerModifier = if (modeHandler == null) {
        Modifier
    } else {
        Modifier
            .pointerInteropFilter(keepGesture) { event ->
                modeHandler.onTouchEvent(event).also { taken -> if (taken && event.actionMasked == MotionEvent.ACTION_DOWN) keepGesture(true) }
            }
            .drawBehind {
                // Read so that each request draws the preview again.
                drawRequests
                // drawBehind draws under the Box's content, so content stays above the preview.
                drawIntoCanvas { modeHandler.onDraw(it.nativeCanvas) }
            }
    }
    // The handler's modifier comes after the caller's modifier and the size, so touches and
    // drawing cover the same bounds.
    Box(modifier.fillMaxSize().testTag(PAGE_OVERLAY_TEST_TAG).then(handlerModifier), content = content)
}

internal const val PAGE_OVERLAY_TEST_TAG = "pageOverlay"

/** The handler of [controller]'s active tool for one page, made again when the tool changes; null outside the mode. */
@Composable
internal fun rememberPageModeHandler(controller: AnnotationCreationController?): PageModeHandler? {
    val tool = controller?.activeAnnotationTool
    val variant = controller?.activeAnnotationToolVariant
    // Any change of controller, tool or variant builds a new handler; a null controller gives
    // null.
    return remember(controller, tool, variant) { controller?.createPageModeHandler() }
}

/**
 * Content editing on the page [pageIndex] of [document]: a [ContentEditingModeHandler] of [controller] draws the page's
 * text blocks in a view layer over the page, takes its taps and edits a tapped block there; its changes go to [undoHistory].
 * [onTextRendering] hears whether the page image is to draw its own text (not while the handler draws the blocks).
 */
@Composable
internal fun ContentEditingLayer(
    controller: ContentEditingController,
    undoHistory: ContentEditingUndoHistory,
    document: PdfDocument,
    pageIndex: Int,
    pageToView: Matrix,
    onTextRendering: (enabled: Boolean) -> Unit,
) {
    val context = LocalContext.current
    // Keyed on controller and page only, so the first document, page size and undo history are
    // kept for the life of this layer.
    val layer = remember(controller, pageIndex) {
        ContentEditingPageLayer(context, ContentEditingModeHandler(controller, pageIndex, document.getPageSize(pageIndex), undoHistory))
    }
    DisposableEffect(layer) {
        // Each time the handler's view changes, the callback redraws the layer and reports the
        // handler's text rendering flag.
        layer.handler.onAttach(layer, pageToView) {
            layer.invalidate()
            onTextRendering(layer.handler.isTextRenderingEnabled)
        }
        onDispose {
            layer.handler.onDetach()
            // The page image draws its own text again once the layer is gone.
            onTextRendering(true)
        }
    }
    // Runs after every recomposition; the handler ignores a matrix equal to the one it already
    // has.
    SideEffect { layer.handler.setPageToViewMatrix(pageToView) }
    AndroidView({ layer }, Modifier.fillMaxSize())
}

/** The view that a page's [handler] draws in, gets the touches of and puts its edit widget in. */
@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
internal class ContentEditingPageLayer(context: Context, val handler: ContentEditingModeHandler) : FrameLayout(context) {
    init {
        // A FrameLayout skips onDraw by default; without this call the handler's renderings would
        // never be drawn.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) = handler.onDraw(canvas)

    /**
     * Returning false for ACTION_DOWN hands the rest of the gesture back to the views below. The
     * edit widget is a child, so it gets touches on itself first.
     */
    override fun onTouchEvent(event: MotionEvent) = handler.onTouchEvent(event)
}
