/*
 * Declares the contract between the selection layout and what drives it. Getters and setters say
 * which handles, guides, rotation and writing mode apply, and further calls commit a bounding-box
 * edit or pending changes and refresh what is drawn. A nested listener follows a rectangle drag
 * through start, change and finish.
 */
package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import com.pspdfkit.configuration.theming.AnnotationSelectionViewThemeConfiguration
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle

/** What [AnnotationSelectionLayout] asks of the selection it shows: which handles to draw and what an edit may do. */
interface AnnotationSelectionPresenter {
    /** Told while a rectangle is dragged to select the annotations inside it. */
    interface MultiSelectionRectangleChangedListener {
        /**
         * Passed the theme the rectangle is drawn with as the drag begins.
         */
        fun onMultiSelectionRectangleStarted(themeConfiguration: AnnotationThemeConfiguration)

        fun onMultiSelectionRectangleChanged(rect: RectF)

        /**
         * No rectangle comes with the finish, so a listener that needs the final one keeps the
         * last it got from the change call.
         */
        fun onMultiSelectionRectangleFinished()
    }

    /**
     * The scaler may be null, which is what AnnotationView.getContentScaler returns by default.
     */
    fun applyBoundingBoxChanges(view: AnnotationView<*>, scaler: AnnotationContentScaler?): Boolean

    fun applyUnsavedChanges()

    fun canDragSelection(): Boolean

    fun canResizeSelection(): Boolean

    fun canUseEditHandles(): Boolean

    fun getAnnotationSelectionViewThemeConfiguration(): AnnotationSelectionViewThemeConfiguration?

    fun setAnnotationSelectionViewThemeConfiguration(configuration: AnnotationSelectionViewThemeConfiguration)

    fun getDraggedRectangleForMultiSelection(): RectF?

    fun isInRectangleSelectionMode(): Boolean

    /**
     * Never null, unlike isKeepAspectRatioEnabled below.
     */
    fun getMaintainAspectRatio(): Boolean

    fun getPageRotation(): Int

    fun setPageRotation(pageRotation: Int)

    fun getShowBoundingBox(): Boolean

    fun setShowBoundingBox(showBoundingBox: Boolean)

    /**
     * One flag both hides the handle set through setTouchedHandle and shows it again.
     */
    fun hideTouchedHandle(hide: Boolean)

    fun isAnnotationCallout(): Boolean

    fun isDraggingEnabled(): Boolean

    fun setDraggingEnabled(draggingEnabled: Boolean)

    fun isEditingEnabled(): Boolean

    /** Null while each annotation decides for itself. */
    fun isKeepAspectRatioEnabled(): Boolean?

    fun setKeepAspectRatioEnabled(keepAspectRatioEnabled: Boolean)

    fun isResizeEnabled(): Boolean

    fun setResizeEnabled(isResizeEnabled: Boolean)

    fun isResizeGuidesEnabled(): Boolean

    fun setResizeGuidesEnabled(resizeGuidesEnabled: Boolean)

    fun isRotationEnabled(): Boolean

    fun setRotationEnabled(isEnabled: Boolean)

    fun isRotationHandleVisible(): Boolean

    fun isWritingModeActive(): Boolean

    fun setIsWritingModeActive(isWritingModeActive: Boolean)

    fun setMultiSelectionRectangleChangedListener(listener: MultiSelectionRectangleChangedListener?)

    fun refresh()

    fun refreshResizeGuidesFlags()

    fun refreshSelectionResizable()

    /**
     * The handle holds either a scale handle or an edit-handle index, the same values
     * showScaleHandle and showEditHandle take below.
     */
    fun setTouchedHandle(editModeHandle: EditModeHandle)

    fun showEditHandle(editHandleIndex: Int): Boolean

    fun showScaleHandle(scaleHandle: ScaleHandle): Boolean

    fun updateSelectionBoundingBox()
}
