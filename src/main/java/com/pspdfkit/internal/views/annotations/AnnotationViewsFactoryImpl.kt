/*
 * Builds, tracks and recycles the overlay views that show annotations on a page. It picks the view
 * class from three things: whether the annotation has an appearance stream generator, the
 * annotation's type, and the current overlay render strategy. createAnnotationView takes a view
 * from one of eight per-class recyclers, binds the annotation to it, works out focusability on the
 * document's metadata scheduler and applies it on the main thread, and records rendered and shape
 * views in a list. The summed memory estimate of that list gates canCreateViewForAnnotation.
 * recycleAnnotationView undoes this work, and
 * isAnnotationViewCompatibleWithAnnotationRenderStrategy lets callers find views that were built
 * under a strategy that has since been replaced.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.view.ViewGroup
import android.widget.EditText

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.forms.FormType
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.recycler.Recycler
import com.pspdfkit.internal.utilities.threading.RxJavaUtils
import com.pspdfkit.internal.views.page.helpers.OverlayModeUtils
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.annotations.AnnotationViewsListener
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.Callable

/**
 * The context, fragment and configuration given here are passed into the view constructors, and
 * the fragment also supplies the loaded document and annotation configuration when a view is
 * built.
 */
public open class AnnotationViewsFactoryImpl(
    protected val context: Context,
    protected val pdfFragment: PdfFragment,
    protected val configuration: PdfConfiguration
) : AnnotationViewsFactory {

    /**
     * Holds the focusability subscriptions started by createAnnotationView; each one removes
     * itself when it ends, and onDestroyViews disposes whatever is still pending.
     */
    private val uiContextDisposable = CompositeDisposable()

    /**
     * Starts as the default, which answers PLATFORM_RENDERING for every annotation; it is
     * consulted per annotation on each call rather than cached, so a new strategy takes effect for
     * the next view created and the next compatibility check.
     */
    private var annotationOverlayRenderStrategy: AnnotationOverlayRenderStrategy = DEFAULT_ANNOTATION_OVERLAY_RENDER_STRATEGY

    /**
     * One recycler per concrete view class, each capped at three idle views; the lambda passed to
     * get builds a view of that class when a new one is needed.
     */
    private val iconAnnotationViewRecycler = Recycler<IconAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val soundAnnotationViewRecycler = Recycler<SoundAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val markupAnnotationViewRecycler = Recycler<RenderedMarkupAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val renderedAnnotationViewRecycler = Recycler<RenderedAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    /**
     * FreeTextCalloutAnnotationView is a ScalableFreeTextAnnotationView, so recycleAnnotationView
     * tests the callout class first; with the order reversed, callout views would land in this
     * plain free-text pool and later be handed out for non-callout annotations.
     */
    private val freeTextAnnotationViewRecycler = Recycler<ScalableFreeTextAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val freeTextCalloutViewRecycler = Recycler<FreeTextCalloutAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val shapeAnnotationViewRecycler = Recycler<ShapeAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val renderedRedactionAnnotationViewRecycler = Recycler<RenderedRedactionAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)

    /**
     * All the currently attached rendered annotation views - to be used for tracking how much memory is currently used
     * by these views.
     */
    protected val renderedAnnotationViews: MutableList<AnnotationView<*>> = ArrayList()

    /**
     * Notified through notifyEditTextViewCreated each time a free-text view is handed out; emptied
     * by onDestroyViews.
     */
    private val listeners = ListenerCollection<AnnotationViewsListener>()

    override fun addAnnotationViewsListener(listener: AnnotationViewsListener) {
        listeners.add(listener)
    }

    override fun removeAnnotationViewsListener(listener: AnnotationViewsListener) {
        listeners.remove(listener)
    }

    /**
     * An annotation with no rendered counterpart is always allowed; otherwise the tracked views'
     * summed estimate must be below the policy limit. Example: limit 100 and tracked views of 60
     * and 50 give 110, so the result is false. The view about to be created is not counted, so the
     * limit can be passed by the size of one view.
     */
    override fun canCreateViewForAnnotation(annotation: Annotation): Boolean {
        return !hasRenderedAnnotationView(annotation) ||
            overlayViewsMemoryUsage < Modules.getRenderingPolicy().overlayViewsMemoryLimit
    }

    /**
     * Creates the [AnnotationView] for the passed [Annotation]. The annotation view class depends on the annotation type.
     * Additionally, this method will register an edit text overlay if needed.
     *
     * When creating an edit text view, this method will call
     * [AnnotationViewsListener.onAnnotationEditTextViewCreated].
     */
    final override fun createAnnotationView(annotation: Annotation): AnnotationView<*> {
        // The strategy comes from the currently set strategy object, which is asked about this
        // specific annotation.
        return createAnnotationView(annotation, getOverlayRenderStrategy(annotation))
    }

    override fun createAnnotationView(
        annotation: Annotation,
        annotationRenderStrategy: AnnotationOverlayRenderStrategy.Strategy
    ): AnnotationView<*> {
        // The document is needed by several view constructors and by the scheduler that the
        // focusability check runs on, so creation fails outright without it.
        val document = pdfFragment.document ?: throw IllegalStateException("Annotation view can be created only while document is loaded!")

        // If we already have stream we want to use annotation stream.
        var annotationView: AnnotationView<*>? = null
        // When a generator is present, the whole type switch is skipped and a
        // RenderedAnnotationView is used, whatever strategy was passed.
        val appearanceStreamGenerator = annotation.appearanceStreamGenerator

        // Create an annotation view, based on it's type.
        if (appearanceStreamGenerator == null) {
            // In AP stream rendering only markup and redaction keep dedicated views. Sound, notes,
            // files, free text and shapes fall through to RenderedAnnotationView below.
            if (annotationRenderStrategy == AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING) {
                // Types not listed here leave annotationView null and fall to the default view
                // below.
                when (annotation.type) {
                    AnnotationType.HIGHLIGHT,
                    AnnotationType.STRIKEOUT,
                    AnnotationType.UNDERLINE,
                    AnnotationType.SQUIGGLY -> {
                        annotationView = markupAnnotationViewRecycler.get { RenderedMarkupAnnotationView(context, configuration, document) }
                    }
                    AnnotationType.REDACT -> {
                        annotationView = renderedRedactionAnnotationViewRecycler.get { RenderedRedactionAnnotationView(context, configuration, pdfFragment) }
                    }
                    else -> Unit
                }
            } else {
                // Any strategy value other than AP_STREAM_RENDERING lands here, including the
                // default PLATFORM_RENDERING.
                when (annotation.type) {
                    AnnotationType.SOUND -> {
                        annotationView = soundAnnotationViewRecycler.get { SoundAnnotationView(context, configuration) }
                    }
                    AnnotationType.HIGHLIGHT,
                    AnnotationType.STRIKEOUT,
                    AnnotationType.UNDERLINE,
                    AnnotationType.SQUIGGLY -> {
                        annotationView = markupAnnotationViewRecycler.get { RenderedMarkupAnnotationView(context, configuration, document) }
                    }
                    AnnotationType.REDACT -> {
                        annotationView = renderedRedactionAnnotationViewRecycler.get { RenderedRedactionAnnotationView(context, configuration, pdfFragment) }
                    }
                    // These annotation types don't have live rendering mode views, so we return the simple IconAnnotationView.
                    AnnotationType.NOTE,
                    AnnotationType.FILE -> {
                        annotationView = iconAnnotationViewRecycler.get { IconAnnotationView(context, configuration) }
                    }
                    AnnotationType.FREETEXT -> {
                        // The cast holds because the type is FREETEXT; the callout intent selects
                        // the callout subclass from its own recycler, and every other intent uses
                        // the plain free-text recycler.
                        val freeTextView: ScalableFreeTextAnnotationView = if ((annotation as FreeTextAnnotation).intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                            freeTextCalloutViewRecycler.get {
                                FreeTextCalloutAnnotationView(context, document, configuration, pdfFragment.annotationConfiguration)
                            }
                        } else {
                            freeTextAnnotationViewRecycler.get {
                                ScalableFreeTextAnnotationView(context, document, configuration, pdfFragment.annotationConfiguration)
                            }
                        }
                        annotationView = freeTextView

                        // When creating the edit text view, dispatch an appropriate listener method.
                        notifyEditTextViewCreated(annotation, freeTextView.asFreeTextAnnotationView())
                    }
                    AnnotationType.LINE,
                    AnnotationType.POLYGON,
                    AnnotationType.POLYLINE,
                    AnnotationType.CIRCLE,
                    AnnotationType.SQUARE,
                    AnnotationType.INK -> {
                        annotationView = shapeAnnotationViewRecycler.get {
                            // Shape views also receive the fragment's document view.
                            ShapeAnnotationView(context, configuration, pdfFragment.internal.viewCoordinator.documentView)
                        }
                    }
                    else -> Unit
                }
            }
        }

        // Create an RenderedAnnotationView as default to any other annotation which has the appearance stream.
        if (annotationView == null) {
            // Also reached for annotation types not named in the active branch, for example NOTE
            // under AP_STREAM_RENDERING, or LINK under either strategy.
            annotationView = renderedAnnotationViewRecycler.get { RenderedAnnotationView(context, configuration, document) }
        }
        // A star-projected view cannot accept an argument, so it is cast before binding; the
        // branches above pair each view class with the annotation types it was chosen for.
        @Suppress("UNCHECKED_CAST")
        (annotationView as AnnotationView<Annotation>).setAnnotation(annotation)

        // Declared lateinit so the doFinally callback can delete this same subscription from
        // uiContextDisposable once it succeeds, fails or is disposed, which keeps the composite
        // from growing by one entry per created view.
        lateinit var disposable: Disposable
        disposable = shouldBeFocusable(document, annotation)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { uiContextDisposable.delete(disposable) }
            .subscribe { focusable -> annotationView.asView().isFocusable = focusable }
        // Registering the subscription lets onDestroyViews cancel a focus result that has not yet
        // arrived.
        RxJavaUtils.addTo(disposable, uiContextDisposable)

        // Only RenderedAnnotationView and ShapeAnnotationView instances enter the list, and they
        // are added once per create call.
        if (isRenderedAnnotationView(annotationView)) {
            renderedAnnotationViews.add(annotationView)
        }
        return annotationView
    }

    /**
     * Removes the given annotation view from its parent and puts it back into the matching recycler.
     *
     * @param annotationView The annotation view to be removed.
     */
    override fun recycleAnnotationView(annotationView: AnnotationView<*>) {
        // Remove the view from the document view if needed.
        (annotationView.asView().parent as ViewGroup?)?.removeView(annotationView.asView())

        // Put back the view to the suitable recycler.
        when (annotationView) {
            is IconAnnotationView -> iconAnnotationViewRecycler.recycle(annotationView)
            is SoundAnnotationView -> soundAnnotationViewRecycler.recycle(annotationView)
            is FreeTextCalloutAnnotationView -> freeTextCalloutViewRecycler.recycle(annotationView)
            is ScalableFreeTextAnnotationView -> freeTextAnnotationViewRecycler.recycle(annotationView)
            is ShapeAnnotationView -> shapeAnnotationViewRecycler.recycle(annotationView)
            is RenderedMarkupAnnotationView -> markupAnnotationViewRecycler.recycle(annotationView)
            is RenderedRedactionAnnotationView -> renderedRedactionAnnotationViewRecycler.recycle(annotationView)
            is RenderedAnnotationView -> renderedAnnotationViewRecycler.recycle(annotationView)
        }

        // Dropping the view lowers overlayViewsMemoryUsage, which can let
        // canCreateViewForAnnotation approve rendered views again.
        if (isRenderedAnnotationView(annotationView)) {
            renderedAnnotationViews.remove(annotationView)
        }
    }

    /**
     * @return true if the passed [AnnotationView] is compatible with the currently set [AnnotationOverlayRenderStrategy].
     */
    override fun isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView: AnnotationView<*>): Boolean {
        // A view with no bound annotation is never reported as compatible.
        val annotation = annotationView.getAnnotation() ?: return false
        // The strategy is evaluated now, not as it was at creation. Example: a NOTE built as
        // IconAnnotationView under platform rendering returns false once the strategy answers
        // AP_STREAM_RENDERING, because a RenderedAnnotationView is then expected.
        val renderStrategy = getOverlayRenderStrategy(annotation)

        return when (annotation.type) {
            // Either the annotation is using the AP rendering or it isn't and has an interactive view (IconAnnotationView)
            AnnotationType.NOTE,
            AnnotationType.FILE -> {
                if (renderStrategy == AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING) {
                    annotationView is RenderedAnnotationView
                } else {
                    annotationView is IconAnnotationView
                }
            }
            AnnotationType.FREETEXT -> {
                if (renderStrategy == AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING) {
                    annotationView is RenderedAnnotationView
                } else {
                    annotationView is ScalableFreeTextAnnotationView
                }
            }
            AnnotationType.LINE,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.CIRCLE,
            AnnotationType.SQUARE,
            AnnotationType.INK -> {
                if (renderStrategy == AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING) {
                    annotationView is RenderedAnnotationView
                } else {
                    annotationView is ShapeAnnotationView
                }
            }
            // Sound annotation can be interactive or non-interactive
            AnnotationType.SOUND -> if (renderStrategy == AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING) {
                annotationView is RenderedAnnotationView
            } else {
                annotationView is SoundAnnotationView
            }
            AnnotationType.HIGHLIGHT,
            AnnotationType.UNDERLINE,
            AnnotationType.SQUIGGLY,
            AnnotationType.STRIKEOUT -> {
                // Markup and redaction need their dedicated classes under both strategies,
                // matching createAnnotationView, which picks those classes in either mode.
                annotationView is RenderedMarkupAnnotationView
            }
            AnnotationType.REDACT -> {
                annotationView is RenderedRedactionAnnotationView
            }
            // We are ok with any other type of AnnotationView.
            else -> true
        }
    }

    /**
     * @return true if the passed [AnnotationView] is one of the rendered annotation views tracked for memory usage.
     */
    protected fun isRenderedAnnotationView(annotationView: AnnotationView<*>): Boolean {
        // These two classes decide both membership in renderedAnnotationViews and what the memory
        // sum covers.
        return annotationView is RenderedAnnotationView || annotationView is ShapeAnnotationView
    }

    /**
     * CompositeDisposable.clear disposes the pending focus subscriptions but leaves the composite
     * usable; with the listeners removed, later free-text views notify nobody.
     */
    override fun onDestroyViews() {
        uiContextDisposable.clear()
        listeners.clear()
    }

    /**
     * Null restores the platform-rendering default; views that already exist are not rebuilt here,
     * and callers can find them through the compatibility check.
     */
    override fun setAnnotationOverlayRenderStrategy(annotationOverlayRenderStrategy: AnnotationOverlayRenderStrategy?) {
        if (annotationOverlayRenderStrategy != null) {
            this.annotationOverlayRenderStrategy = annotationOverlayRenderStrategy
        } else {
            this.annotationOverlayRenderStrategy = DEFAULT_ANNOTATION_OVERLAY_RENDER_STRATEGY
        }
    }

    /**
     * @return The [AnnotationOverlayRenderStrategy.Strategy] to use when rendering overlays for the given [Annotation].
     */
    private fun getOverlayRenderStrategy(annotation: Annotation): AnnotationOverlayRenderStrategy.Strategy {
        // Delegating per annotation lets one strategy object choose differently for different
        // annotations.
        return annotationOverlayRenderStrategy.getOverlayRenderStrategy(annotation)
    }

    /**
     * @return Sum of approximate memory usage of all attached annotation views.
     */
    private val overlayViewsMemoryUsage: Int
        get() {
            // Recomputed on every read by summing each tracked view's estimate, so an empty list
            // gives 0 and the cost grows with the number of tracked views.
            var memoryUsage = 0
            for (annotationView in renderedAnnotationViews) {
                memoryUsage += annotationView.getApproximateMemoryUsage()
            }
            return memoryUsage
        }

    /**
     * A widget with no form element is never focusable; a push button needs an action, and any
     * other form type qualifies unless it is a signature field.
     */
    private fun isFocusableWidgetAnnotation(widgetAnnotation: WidgetAnnotation): Boolean {
        val formElement = widgetAnnotation.formElement
        // Examples: a push button without an action gives false, a text field gives true, and a
        // signature field gives false.
        return formElement != null &&
            (if (formElement.type == FormType.PUSHBUTTON) (formElement as PushButtonFormElement).action != null else formElement.type != FormType.SIGNATURE)
    }

    /**
     * Loops through all [AnnotationViewsListener]s and dispatches
     * [AnnotationViewsListener.onAnnotationEditTextViewCreated].
     */
    private fun notifyEditTextViewCreated(annotation: Annotation, editText: EditText) {
        for (listener in listeners) {
            listener.onAnnotationEditTextViewCreated(annotation, editText)
        }
    }

    private fun shouldBeFocusable(document: PdfDocument, annotation: Annotation): Single<Boolean> {
        // subscribeOn moves the license and editability checks off the caller's thread onto the
        // internal document's metadata scheduler.
        return Single.fromCallable(Callable {
            // Both the presentation check and the feature check must pass before the annotation
            // counts as interactive.
            val isAnnotationInteractive = PresentationUtils.isAnnotationEditable(annotation) &&
                Modules.getFeatures().canEditAnnotation(configuration, annotation)

            val hasFormsLicense = Modules.getFeatures().hasFormsLicenseAndIsEnabled(configuration)

            // Widgets also need the forms license to be present and enabled, and a form element
            // that isFocusableWidgetAnnotation accepts.
            if (annotation is WidgetAnnotation) {
                isAnnotationInteractive && hasFormsLicense && isFocusableWidgetAnnotation(annotation)
            } else {
                isAnnotationInteractive
            }
        }).subscribeOn(document.asInternalDocument().getMetadataScheduler(3))
    }

    companion object {

        /**
         * Maximum number of recycled annotation views per annotation view class, these recycled views
         * are used to avoid to create a new view with each [createAnnotationView] call.
         */
        const val MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE: Int = 3

        /**
         * Answers PLATFORM_RENDERING for every annotation, so the AP-stream branches are reached
         * only after another strategy is set or a strategy is passed directly.
         */
        val DEFAULT_ANNOTATION_OVERLAY_RENDER_STRATEGY: AnnotationOverlayRenderStrategy =
            AnnotationOverlayRenderStrategy { AnnotationOverlayRenderStrategy.Strategy.PLATFORM_RENDERING }

        /**
         * @return true if the supplied annotation has view counterpart.
         */
        private fun hasRenderedAnnotationView(annotation: Annotation): Boolean {
            // True when the annotation carries its own generator or when OverlayModeUtils lists
            // its type; only such annotations are subject to the memory limit in
            // canCreateViewForAnnotation.
            return annotation.appearanceStreamGenerator != null ||
                OverlayModeUtils.hasRenderedAnnotationView(annotation.type)
        }
    }
}
