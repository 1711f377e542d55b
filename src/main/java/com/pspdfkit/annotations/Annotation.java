package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.AnnotationInternal;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.jni.NativeAnnotation;

import java.util.Date;
import java.util.EnumSet;

/**
 * An annotation of a page. Its values are held in an {@link AnnotationPropertyMap}; once the annotation is on a page
 * of a document, every change goes to the document at once. Boxes are in PDF points, origin bottom-left, with
 * top greater than bottom. A colour of 0 (transparent) means no colour.
 */
public abstract class Annotation {

    private final AnnotationPropertyMap properties = new AnnotationPropertyMap();
    private final AnnotationInternal internal;
    private final int pageIndex;

    protected Annotation(int pageIndex) {
        this.pageIndex = pageIndex;
        this.internal = new AnnotationInternal(this);
    }

    @NonNull
    public abstract AnnotationType getType();

    public int getPageIndex() {
        return pageIndex;
    }

    /** The map that holds the annotation's values, keyed by the engine's property keys. */
    @NonNull
    public AnnotationPropertyMap getProperties() {
        return properties;
    }

    @NonNull
    public AnnotationInternal getInternal() {
        return internal;
    }

    /** True while the annotation is on a page of a document. */
    public boolean isAttached() {
        return internal.isAttached();
    }

    @Nullable
    protected final <T> T getProperty(int key, @NonNull Class<T> type) {
        Object value = properties.getPropertiesMap().get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    protected final void setProperty(int key, @Nullable Object value) {
        properties.put(key, value, true);
    }

    @NonNull
    public RectF getBoundingBox() {
        RectF box = getProperty(NativeAnnotation.PROPERTY_BOUNDING_BOX, RectF.class);
        return box != null ? new RectF(box) : new RectF();
    }

    /** Copies the box into {@code outRect}. */
    public void getBoundingBox(@NonNull RectF outRect) {
        outRect.set(getBoundingBox());
    }

    public void setBoundingBox(@NonNull RectF boundingBox) {
        setProperty(NativeAnnotation.PROPERTY_BOUNDING_BOX, new RectF(boundingBox));
    }

    @ColorInt
    public int getColor() {
        Integer color = getProperty(NativeAnnotation.PROPERTY_COLOR, Integer.class);
        return color != null ? color : 0;
    }

    public void setColor(@ColorInt int color) {
        setProperty(NativeAnnotation.PROPERTY_COLOR, color);
    }

    @ColorInt
    public int getFillColor() {
        Integer color = getProperty(NativeAnnotation.PROPERTY_FILL_COLOR, Integer.class);
        return color != null ? color : 0;
    }

    public void setFillColor(@ColorInt int color) {
        setProperty(NativeAnnotation.PROPERTY_FILL_COLOR, color);
    }

    /** The opacity, 0 to 1; 1 where the annotation sets none. */
    public float getAlpha() {
        Float alpha = getProperty(NativeAnnotation.PROPERTY_ALPHA, Float.class);
        return alpha != null ? alpha : 1f;
    }

    public void setAlpha(float alpha) {
        setProperty(NativeAnnotation.PROPERTY_ALPHA, alpha);
    }

    /** The border (or line) width in points; 1 where the annotation sets none, as in the PDF format. */
    public float getBorderWidth() {
        Float width = getProperty(NativeAnnotation.PROPERTY_BORDER_WIDTH, Float.class);
        return width != null ? width : 1f;
    }

    public void setBorderWidth(float borderWidth) {
        setProperty(NativeAnnotation.PROPERTY_BORDER_WIDTH, borderWidth);
    }

    @Nullable
    public String getContents() {
        return getProperty(NativeAnnotation.PROPERTY_CONTENTS, String.class);
    }

    public void setContents(@Nullable String contents) {
        setProperty(NativeAnnotation.PROPERTY_CONTENTS, contents);
    }

    @Nullable
    public String getCreator() {
        return getProperty(NativeAnnotation.PROPERTY_CREATOR, String.class);
    }

    public void setCreator(@Nullable String creator) {
        setProperty(NativeAnnotation.PROPERTY_CREATOR, creator);
    }

    /** The annotation's unique name within its page, where it has one. */
    @Nullable
    public String getName() {
        return getProperty(NativeAnnotation.PROPERTY_NAME, String.class);
    }

    public void setName(@Nullable String name) {
        setProperty(NativeAnnotation.PROPERTY_NAME, name);
    }

    @Nullable
    public Date getModifiedDate() {
        return getProperty(NativeAnnotation.PROPERTY_MODIFIED_DATE, Date.class);
    }

    public void setModifiedDate(@Nullable Date modifiedDate) {
        setProperty(NativeAnnotation.PROPERTY_MODIFIED_DATE, modifiedDate);
    }

    @NonNull
    public EnumSet<AnnotationFlags> getFlags() {
        Integer bits = getProperty(NativeAnnotation.PROPERTY_FLAGS, Integer.class);
        EnumSet<AnnotationFlags> flags = EnumSet.noneOf(AnnotationFlags.class);
        for (AnnotationFlags flag : AnnotationFlags.values()) {
            if (bits != null && (bits & (1 << flag.ordinal())) != 0) {
                flags.add(flag);
            }
        }
        return flags;
    }

    public void setFlags(@NonNull EnumSet<AnnotationFlags> flags) {
        int bits = 0;
        for (AnnotationFlags flag : flags) {
            bits |= 1 << flag.ordinal();
        }
        setProperty(NativeAnnotation.PROPERTY_FLAGS, bits == 0 ? null : bits);
    }

    public boolean hasFlag(@NonNull AnnotationFlags flag) {
        return getFlags().contains(flag);
    }

    /** True for an annotation that is an electronic signature. */
    public boolean isSignature() {
        return Boolean.TRUE.equals(getProperty(NativeAnnotation.PROPERTY_IS_SIGNATURE, Boolean.class));
    }

    public void setSignature(boolean isSignature) {
        setProperty(NativeAnnotation.PROPERTY_IS_SIGNATURE, isSignature ? Boolean.TRUE : null);
    }

    /** True for an annotation on a page that carries a measurement. */
    public boolean isMeasurement() {
        NativeAnnotation nativeAnnotation = internal.getNativeAnnotation();
        return nativeAnnotation != null && nativeAnnotation.isMeasurement();
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{page=" + pageIndex + ", " + properties + "}";
    }
}
