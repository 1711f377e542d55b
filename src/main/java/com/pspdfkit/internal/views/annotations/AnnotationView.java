/*
 * Lets the selection treat any annotation view alike. A view binds or unbinds an annotation, hands
 * out its Android View and the PageRect it is placed by, follows the page's matrix and the
 * selection's edits, and is given back for recycling. Defaults make edit vetoes, content scaling,
 * writing mode and memory accounting optional.
 */
package com.pspdfkit.internal.views.annotations;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.utils.PageRect;

/** A view over a page that shows one annotation; the selection lays it out at its {@link #getPageRect()}. */
public interface AnnotationView<T extends Annotation> {

    @Nullable
    T getAnnotation();

    void setAnnotation(T annotation);

    @NonNull
    View asView();

    /** The annotation's box in PDF coordinates and on the screen, changed while the selection is edited. */
    @NonNull
    PageRect getPageRect();

    /** Called with the per-edge offsets of an edit; false when the view cannot take the new bounds right away. */
    default boolean onSelectionChanged(@NonNull RectF offsets) {
        // By default every edit is taken at once.
        return true;
    }

    /** What scales the content when the box is resized, if anything. */
    @Nullable
    default AnnotationContentScaler getContentScaler() {
        return null;
    }

    /** Reads the annotation again and redraws. */
    void refresh();

    /** Sets the box from the annotation's bounding box. */
    default void refreshBoundingBox() {
        Annotation annotation = getAnnotation();
        // An unbound view keeps whatever box it last had.
        if (annotation != null) {
            getPageRect().set(annotation.getBoundingBox());
        }
    }

    /** Places the view for the page's new PDF-to-view matrix and zoom. */
    void onPageViewUpdated(@NonNull Matrix pdfToViewTransformation, float zoomScale);

    /** True when the view entered writing mode (editing its text). */
    default boolean onEnterWritingMode() {
        // Views without a writing mode always decline.
        return false;
    }

    default void onExitWritingMode() {
    }

    /** Unbinds the view before it goes back to its recycler. */
    void recycle();

    /** The bytes the view holds for drawing. */
    default int getApproximateMemoryUsage() {
        // Zero unless a view reports its own buffers.
        return 0;
    }
}
