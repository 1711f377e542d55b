/*
 * Drives text editing on one page. onAttach starts a query for the page's text blocks on the IO
 * dispatcher, and its results lead to a bitmap rendering of each block for the current matrix,
 * which onDraw paints in the layer. A tap on a block places a ContentEditingEditText over it. Each
 * edit goes to the controller, is recorded in the undo history with the block's state before and
 * after, and re-renders that block. The state is used on the main thread through a MainScope that
 * onDetach cancels, and setPageToViewMatrix redoes all renderings when the view transform changes.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.contentediting.ContentEditingController
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.undo.contentediting.ContentEditingUndoHistory
import com.pspdfkit.internal.undo.contentediting.TextBlockUndoData
import com.pspdfkit.internal.undo.contentediting.getUndoData
import com.pspdfkit.internal.views.contentediting.ContentEditingEditText
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Content editing on one page: finds the page's text blocks through [controller] (the document's controller), draws
 * their renderings in the layer over the page, and edits a tapped block in a [ContentEditingEditText] whose typed text
 * goes to [controller]. Each change is recorded in [undoHistory].
 */
internal class ContentEditingModeHandler(
    val controller: ContentEditingController,
    val pageIndex: Int,
    private val pageSize: Size,
    private val undoHistory: ContentEditingUndoHistory,
) {
    /** A block's rendering, made through the page-to-view matrix whose hash is [matrixHash]. */
    class TextRendering(val result: RenderTextBlockResult, val matrixHash: Long)

    /**
     * The page's blocks keyed by id. Each change replaces the whole map; it is never edited in
     * place.
     */
    var textBlocks: Map<UUID, TextBlock> = emptyMap()
    /**
     * Blocks changed by an edit, an undo or a redo, keyed by id.
     */
    val modifiedTextBlocks = HashMap<UUID, TextBlock>()
    /**
     * The latest rendering of each block. onDraw skips renderings made for another matrix.
     */
    val renderedTextBlocks = HashMap<UUID, TextRendering>()

    /** Whether the page is to draw its own text: only until the renderings of all its blocks stand in for it. */
    var isTextRenderingEnabled = true
        private set

    /** The block being edited, or null. */
    var editedTextBlock: TextBlock? = null
        private set
    var editText: ContentEditingEditText? = null
        private set

    /**
     * Main thread scope. It is cancelled in onDetach, and after that a launch in it no longer
     * runs.
     */
    private val scope = MainScope()
    /**
     * The handler's own matrix. It only ever receives values through set and is never shared with
     * a caller.
     */
    private val pageToView = Matrix()
    private var layer: ViewGroup? = null
    private var onViewChanged: () -> Unit = {}
    /**
     * The last rendering pass over all blocks. It is cancelled when the matrix changes, so
     * renderings for an old matrix stop.
     */
    private var renderingJob: Job? = null

    /** Starts on the page shown in [layer] through [pageToView]; [onViewChanged] draws the layer again. */
    fun onAttach(layer: ViewGroup, pageToView: Matrix, onViewChanged: () -> Unit) {
        this.layer = layer
        this.onViewChanged = onViewChanged
        // Copied, so later changes to the caller's matrix reach the handler only through
        // setPageToViewMatrix.
        this.pageToView.set(pageToView)
        // The query runs on the IO dispatcher. A failure is only logged, and results are collected
        // on the main thread.
        scope.launch {
            queryTextBlockEssentials()
                .flowOn(Dispatchers.IO)
                .catch { logUpdateTextBlockEssentialsError(it) }
                .collect { onTextBlockEssentialsResult(it) }
        }
    }

    fun onDetach() {
        // Must run first, because removing the edit widget needs the layer.
        finishEditing()
        scope.cancel()
        layer = null
    }

    /** The page is shown through a new matrix: its blocks are drawn again for it. */
    fun setPageToViewMatrix(matrix: Matrix) {
        // An equal matrix returns early, so repeated calls with an unchanged view keep the
        // renderings and the widget position.
        if (matrix == pageToView) return
        pageToView.set(matrix)
        renderingJob?.cancel()
        renderingJob = updateTextBlockRenderings(textBlocks.values)
        // The edit widget moves and rescales with the page.
        editedTextBlock?.let { placeEditText(it) }
    }

    fun onTextBlockEssentialsQueried(essentials: List<TextBlockEssentials>, nativeResult: NativeContentEditingResult) {
        PdfLog.d(LOG_TAG, "${essentials.size} text blocks on page $pageIndex")
        scope.launch {
            // Block details are parsed before rendering, in the same coroutine, so the rendering
            // pass starts only after them.
            parseTextBlockDetails(pageSize, nativeResult)
            renderingJob = updateTextBlockRenderings(textBlocks.values)
        }
    }

    private fun updateTextBlockRenderings(blocks: Collection<TextBlock>): Job {
        // A copy, so the pass keeps the matrix it started with even if pageToView changes
        // meanwhile; its hash tags every rendering of the pass.
        val matrix = Matrix(pageToView)
        val matrixHash = matrixHash(matrix)
        // Counts the results across the callbacks; the completion handler gets it together with
        // blocks.size.
        val renderedCount = Ref.IntRef()
        return TextBlockRenderingFlow(blocks.toList().asFlow(), this, matrix, pageSize)
            .onEach { onTextBlockRenderingResult(renderedCount, matrixHash, it) }
            .onCompletion { handleTextBlockRenderingCompletion(this, it, renderedCount, blocks.size) }
            .catch { handleTextBlockRenderingError(this, it) }
            .launchIn(scope)
    }

    suspend fun renderTextBlock(block: TextBlock, matrix: Matrix, pageSize: Size): ContentEditingResult<RenderTextBlockResult> =
        withContext(Dispatchers.IO) { controller.renderTextBlock(block, matrix, pageSize) }

    fun enableTextRendering(enabled: Boolean) {
        isTextRenderingEnabled = enabled
        // onViewChanged redraws the layer and tells the page the new flag.
        updateView()
    }

    fun updateView() = onViewChanged()

    /** Draws the renderings made for the current matrix, but the edited block's (its widget shows it). */
    fun onDraw(canvas: Canvas) {
        // After a zoom, for example, renderings from the previous pass carry the old hash and are
        // skipped until the new pass replaces them.
        val hash = matrixHash(pageToView)
        renderedTextBlocks.values.forEach { rendering ->
            val result = rendering.result
            if (rendering.matrixHash != hash || result.id == editedTextBlock?.id) return@forEach
            result.bitmap?.let { canvas.drawBitmap(it, result.left.toFloat(), result.top.toFloat(), null) }
        }
    }

    /** A tap on a block edits it; a tap elsewhere ends the editing. Touches in the layer's pixels. */
    fun onTouchEvent(event: MotionEvent): Boolean {
        // Block bounds are mapped to view pixels, so the tap is tested against the page as
        // currently shown. With overlapping blocks, the first one in the map wins.
        val block = textBlocks.values.firstOrNull { viewRect(it).contains(event.x, event.y) }
        return when (event.actionMasked) {
            // A DOWN is taken on a block, or anywhere while editing, so that its UP can end the
            // editing; otherwise the gesture goes to the page.
            MotionEvent.ACTION_DOWN -> block != null || editedTextBlock != null
            MotionEvent.ACTION_UP -> {
                if (block != null) startEditing(block) else finishEditing()
                true
            }
            else -> false
        }
    }

    fun startEditing(block: TextBlock) {
        // Does nothing before onAttach or after onDetach.
        val layer = layer ?: return
        // One widget is reused across blocks and is added to the layer only when it is first
        // needed.
        val widget = editText ?: ContentEditingEditText(layer.context).also {
            editText = it
            layer.addView(it)
        }
        editedTextBlock = block
        widget.setTextSilently(block.updateInfo.text)
        block.style?.color?.let { widget.setTextColor(it) }
        placeEditText(block)
        // The listener is replaced, so typed text from now on goes to this block.
        widget.onTextEdited = { text, cursor, replaced -> insertText(block, text, cursor, replaced) }
        widget.requestFocus()
        widget.post(setSelection(widget, -1))
        // Redraws so that the edited block's rendering is left out under the widget.
        updateView()
    }

    fun finishEditing() {
        // Nothing happens when no widget is shown.
        val widget = editText ?: return
        layer?.removeView(widget)
        editText = null
        editedTextBlock = null
        updateView()
    }

    private fun placeEditText(block: TextBlock) {
        val widget = editText ?: return
        val rect = viewRect(block)
        // The style size is in PDF points and mapRadius scales it to pixels, so 12 at scale 2
        // gives 24 px.
        block.style?.size?.let { widget.setTextSize(TypedValue.COMPLEX_UNIT_PX, pageToView.mapRadius(it)) }
        // The width is rounded up to whole pixels, so 100.3 becomes 101 and the widget is never
        // narrower than the block.
        widget.updateLayoutParams { width = Math.ceil(rect.width().toDouble()).toInt() }
        widget.x = rect.left
        widget.y = rect.top
    }

    /**
     * Copies the block's page rect, so mapping it into view pixels leaves the block's own rect
     * unchanged.
     */
    private fun viewRect(block: TextBlock) = RectF(block.pageRect.pageRect).also { pageToView.mapRect(it) }

    /** Puts [text] into [block] at [cursor], in place of the [replaced] characters there. */
    private fun insertText(block: TextBlock, text: String, cursor: Int, replaced: Int) {
        // Taken before the native change, as the undo state.
        val undoData = block.getUndoData()
        try {
            // With cursor 3 and replaced 2, the range 3 to 5 is replaced; with replaced 0, null is
            // passed and the text is only inserted.
            controller.insertText(block, text, cursor, if (replaced > 0) ClusterRange(cursor, cursor + replaced) else null)
        } catch (e: PSPDFKitException) {
            PdfLog.e(LOG_TAG, "insertText($pageIndex)", e)
            // A failed insert records nothing and leaves the rendering as it was.
            return
        }
        recordNativeChangeUndoRedoForTextBlock(block, undoData)
        onTextBlockChanged(block)
    }

    /** Records the change just made to [textBlock], from [undoData] taken before it to the block as it is now. */
    fun recordNativeChangeUndoRedoForTextBlock(textBlock: TextBlock, undoData: TextBlockUndoData) {
        val redoData = textBlock.getUndoData()
        // Undo and redo both go through restore, one with the state before the change and one with
        // the state after it.
        undoHistory.record({ restore(textBlock, undoData) }, { restore(textBlock, redoData) })
    }

    private fun restore(block: TextBlock, undoData: TextBlockUndoData) {
        controller.undo(block, undoData)
        // The widget's text follows the restore only when the restored block is the one being
        // edited.
        if (block === editedTextBlock) editText?.setTextSilently(block.updateInfo.text)
        onTextBlockChanged(block)
    }

    private fun onTextBlockChanged(block: TextBlock) {
        modifiedTextBlocks[block.id] = block
        // Builds a new map, so textBlocks is never changed in place.
        textBlocks = textBlocks + (block.id to block)
        if (block === editedTextBlock) placeEditText(block)
        // Only this block is rendered again, for the current matrix.
        updateTextBlockRenderings(listOf(block))
    }

    /**
     * Hashes the nine matrix values, so equal matrices give equal tags.
     */
    private fun matrixHash(matrix: Matrix) = FloatArray(9).also { matrix.getValues(it) }.contentHashCode().toLong()

    private companion object {
        const val LOG_TAG = "PSPDF.ContEditModeHand"
    }
}
