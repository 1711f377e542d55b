package com.pspdfkit.jetpack.compose.interactors

import android.graphics.PointF
import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument

/**
 * A class that allows you to listen to document events. You can create one and pass it to [getDefaultDocumentManager] call.
 *
 * You can create a [DocumentListener] with default functions that you want to listen to, simply by calling the constructor.
 *
 * An example of a [DocumentListener]:
 *
 *  ```kotlin
 *  val documentListener: DocumentListener by remember {
 *      DocumentListener(
 *          onDocumentLoaded = { document ->
 *              // Do something when document is loaded.
 *          },
 *          onDocumentLoadFailed = { exception ->
 *              // Something went wrong while loading document.
 *          },
 *          onDocumentSave = { document, options ->
 *              // Document will be saved. Do something.
 *              true // Should the document be saved. Return false to prevent saving.
 *          },
 *          onDocumentSaved = { document ->
 *              // Called when the document has been saved.
 *          },
 *          onDocumentSaveFailed = { document, exception ->
 *              // Something went wrong while saving document.
 *          },
 *          onDocumentSaveCancelled = { document ->
 *              // Called when saving the document is cancelled.
 *          },
 *          onPageClick = { document, pageIndex, event, pagePosition, clickedAnnotation ->
 *              // Called when a click is registered on a page. If clicked annotation is not null then
 *              // it's been clicked.
 *              false // Return if the click is consumed.
 *          },
 *          onDocumentClick = { true }, // Return if the click should be consumed.
 *          onPageChanged = { document, pageIndex ->
 *              // Called when a page is changed.
 *          },
 *          onDocumentZoomed = { document, pageIndex, scaleFactor ->
 *              // Called when a page is zoomed.
 *          },
 *          onPageUpdated = { document, pageIndex ->
 *              // Called when a page is updated.
 *          }
 *      )
 *  }
 *  ```
 */
public class DocumentListener(

    /**
     *  Triggered once a document is properly loaded.
     */
    public val onDocumentLoaded: ((document: PdfDocument) -> Unit)? = null,

    /**
     *  Triggered when the document fails to load.
     *  @param exception An exception thrown while loading a document.
     */
    public val onDocumentLoadFailed: ((exception: Throwable) -> Unit)? = null,

    /**
     *  Triggered right before a document is saved.
     *
     *  Do any final document modifications here
     *  and return `true` if the document can be saved or `false` if the operation should be interrupted.
     *
     *  @param document The [PdfDocument] that is about to be saved.
     *  @param options The [DocumentSaveOptions] used while saving the [document].
     */
    public val onDocumentSave: ((document: PdfDocument, options: DocumentSaveOptions) -> Boolean)? = null,

    /**
     *  Triggered once a document is successfully saved.
     */
    public val onDocumentSaved: ((document: PdfDocument) -> Unit)? = null,

    /**
     *  Triggered if saving the document fails with an exception.
     *
     *  @param document The [PdfDocument] that failed to save.
     *  @param exception An error detailing why the document failed to save.
     */
    public val onDocumentSaveFailed: ((document: PdfDocument, exception: Throwable) -> Unit)? = null,

    /**
     * Triggered if saving the document was cancelled or interrupted.
     */
    public val onDocumentSaveCancelled: ((document: PdfDocument?) -> Unit)? = null,

    /**
     *  Called when the user clicks on a page.
     *
     *  If the user clicks on an [Annotation], the [clickedAnnotation] parameter will be set, otherwise it will be null.
     *
     *  @param document - The document that the click is targeting.
     *  @param pageIndex - An index of the page.
     *  @param event - A touch event that raised this callback.
     *  @param pagePosition - The [PointF] coordinates we clicked on.
     *  @param clickedAnnotation - The [Annotation] that has been tapped, might be `null` if the user clicked on a page in white space.
     *  @return True if the click should be considered handled and no further processing will be done.
     */
    public val onPageClick: ((document: PdfDocument, pageIndex: Int, event: MotionEvent?, pagePosition: PointF?, clickedAnnotation: Annotation?) -> Boolean)? = null,

    /**
     *  Called when the user clicks on the document view outside of a page.
     *
     *  @return True if the click should be considered handled and no further processing will be done.
     */
    public val onDocumentClick: (() -> Boolean)? = null,

    /**
     *  Triggered after the focused page changes.
     *
     *  @param document - The document that the page was changed on.
     *  @param pageIndex The index of the newly focused page.
     */
    public val onPageChanged: ((document: PdfDocument, pageIndex: Int) -> Unit)? = null,

    /**
     *  Triggered after the document is zoomed in or out.
     *
     *  @param document - The document that was zoomed.
     *  @param pageIndex - The index of the currently focused page.
     *  @param scaleFactor The factor at which the scale has changed.
     */
    public val onDocumentZoomed: ((document: PdfDocument, pageIndex: Int, scaleFactor: Float) -> Unit)? = null,

    /**
     * Called when content of the page is updated.
     *
     * @param document The document that has been updated.
     * @param pageIndex The index of the updated page.
     */
    public val onPageUpdated: ((document: PdfDocument, pageIndex: Int) -> Unit)? = null
)
