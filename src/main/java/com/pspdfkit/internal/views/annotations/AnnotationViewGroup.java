/*
 * Extends the annotation view to one bound to several annotations at once, while it stays typed on
 * the Annotation base class.
 */
package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import java.util.List;

/** An annotation view that shows several annotations at once; the selection asks each of them. */
public interface AnnotationViewGroup extends AnnotationView<Annotation> {
    @NonNull
    List<Annotation> getAnnotations();
}
