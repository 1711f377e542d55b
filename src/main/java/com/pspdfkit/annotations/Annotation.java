/*
 * Base model of a page annotation: every value lives in a property map keyed by the engine's
 * property keys. Values are read through a typed getter that falls back to a default when the key
 * is missing or holds another type, and written through one setter. An internal companion object
 * links the model to its provider and engine annotation once it is on a page. From then on the
 * provider writes changed values and reads the engine's result back. Geometry helpers keep boxes
 * in PDF orientation and carry content size and points along on a resize; subclasses map their own
 * points in transformContent.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.AnnotationInternal;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.utils.Size;

import android.graphics.Matrix;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * An annotation of a page. Its values are held in an {@link AnnotationPropertyMap}; once the annotation is on a page
 * of a document, every change goes to the document at once. Boxes are in PDF points, origin bottom-left, with
 * top greater than bottom. A colour of 0 (transparent) means no colour.
 */
public abstract class Annotation {

    /**
     * Owned by this annotation; once attached, the provider refills it from the engine after every
     * write, so a value set here may come back changed.
     */
    private final AnnotationPropertyMap properties = new AnnotationPropertyMap();
    /**
     * Built with a reference back to this annotation. It carries the rotation, the content size
     * and, once attached, the provider and engine handle.
     */
    private final AnnotationInternal internal;
    /**
     * Fixed at construction; the provider files the annotation under this page when it is added.
     */
    private final int pageIndex;
    /**
     * Held in a field, not in the property map, so it is not among the values the provider writes
     * to the document.
     */
    @Nullable private AppearanceStreamGenerator appearanceStreamGenerator;

    /** The smallest width and height, in points, that resizing leaves an annotation. */
    private static final float MINIMUM_SIZE = 16f;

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
        // A value of another type, e.g. a Double under a key read as Float, counts as absent, so
        // getters such as getAlpha return their default (1) instead of throwing.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    protected final void setProperty(int key, @Nullable Object value) {
        // Every setter goes through here. Setters store null for default values such as no flags,
        // no signature or no border effect.
        properties.put(key, value, true);
    }

    @NonNull
    public RectF getBoundingBox() {
        RectF box = getProperty(NativeAnnotation.PROPERTY_BOUNDING_BOX, RectF.class);
        // Returns a copy, so changing the result does not change the annotation; an unset box
        // gives an all-zero RectF.
        return box != null ? new RectF(box) : new RectF();
    }

    /** Copies the box into {@code outRect}. */
    public void getBoundingBox(@NonNull RectF outRect) {
        outRect.set(getBoundingBox());
    }

    public void setBoundingBox(@NonNull RectF boundingBox) {
        // Stores a copy, so later changes to the caller's rectangle do not reach the annotation.
        setProperty(NativeAnnotation.PROPERTY_BOUNDING_BOX, new RectF(boundingBox));
    }

    @ColorInt
    public int getColor() {
        Integer color = getProperty(NativeAnnotation.PROPERTY_COLOR, Integer.class);
        // 0 when no colour is stored, which the class treats as no colour.
        return color != null ? color : 0;
    }

    public void setColor(@ColorInt int color) {
        setProperty(NativeAnnotation.PROPERTY_COLOR, color);
    }

    @ColorInt
    public int getFillColor() {
        Integer color = getProperty(NativeAnnotation.PROPERTY_FILL_COLOR, Integer.class);
        // Same rule as getColor: 0 when unset.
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
        // Example: stored bits of 4 give {PRINT}, since each flag is tested at 1 << ordinal; no
        // stored value gives an empty set.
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
            // Example: {PRINT, LOCKED} gives 4 | 128 = 132.
            bits |= 1 << flag.ordinal();
        }
        // An empty set stores null rather than 0, so an annotation without flags holds no flags
        // value.
        setProperty(NativeAnnotation.PROPERTY_FLAGS, bits == 0 ? null : bits);
    }

    public boolean hasFlag(@NonNull AnnotationFlags flag) {
        // Decodes the whole bit field on each call.
        return getFlags().contains(flag);
    }

    /** True for an annotation that is an electronic signature. */
    public boolean isSignature() {
        // Only a stored Boolean.TRUE counts; a missing value, or one of another type, reads as
        // false.
        return Boolean.TRUE.equals(getProperty(NativeAnnotation.PROPERTY_IS_SIGNATURE, Boolean.class));
    }

    public void setSignature(boolean isSignature) {
        // false is stored as null, so an unsigned annotation holds no value under this key.
        setProperty(NativeAnnotation.PROPERTY_IS_SIGNATURE, isSignature ? Boolean.TRUE : null);
    }

    /** The border style; {@link BorderStyle#SOLID} where the annotation sets none. */
    @NonNull
    public BorderStyle getBorderStyle() {
        // The stored PDF name is matched against the enum; missing or unknown names read as SOLID.
        return BorderStyle.fromPdfName(getProperty(NativeAnnotation.PROPERTY_BORDER_STYLE, String.class));
    }

    public void setBorderStyle(@NonNull BorderStyle borderStyle) {
        // Stored as the enum's PDF name, e.g. "D" for DASHED.
        setProperty(NativeAnnotation.PROPERTY_BORDER_STYLE, borderStyle.getPdfName());
    }

    /** The lengths of dashes and gaps of a dashed border, in points. */
    @Nullable
    @SuppressWarnings("unchecked")
    public List<Integer> getBorderDashArray() {
        // Returns the stored list object itself, unlike the box getter, which copies.
        return getProperty(NativeAnnotation.PROPERTY_BORDER_DASH_ARRAY, List.class);
    }

    public void setBorderDashArray(@Nullable List<Integer> borderDashArray) {
        setProperty(NativeAnnotation.PROPERTY_BORDER_DASH_ARRAY, borderDashArray);
    }

    @NonNull
    public BorderEffect getBorderEffect() {
        return BorderEffect.fromPdfName(getProperty(NativeAnnotation.PROPERTY_BORDER_EFFECT, String.class));
    }

    public void setBorderEffect(@NonNull BorderEffect borderEffect) {
        // NO_EFFECT is stored as null, so only a cloudy border keeps a value; reading null back
        // gives NO_EFFECT again.
        setProperty(NativeAnnotation.PROPERTY_BORDER_EFFECT, borderEffect == BorderEffect.NO_EFFECT ? null : borderEffect.getPdfName());
    }

    /** The intensity of the border effect, 0 to 2. */
    public float getBorderEffectIntensity() {
        Float intensity = getProperty(NativeAnnotation.PROPERTY_BORDER_EFFECT_INTENSITY, Float.class);
        // 0 when unset.
        return intensity != null ? intensity : 0f;
    }

    public void setBorderEffectIntensity(float borderEffectIntensity) {
        setProperty(NativeAnnotation.PROPERTY_BORDER_EFFECT_INTENSITY, borderEffectIntensity);
    }

    /** What draws the annotation's appearance in place of the engine; null where the engine draws it. */
    @Nullable
    public AppearanceStreamGenerator getAppearanceStreamGenerator() {
        return appearanceStreamGenerator;
    }

    public void setAppearanceStreamGenerator(@Nullable AppearanceStreamGenerator appearanceStreamGenerator) {
        this.appearanceStreamGenerator = appearanceStreamGenerator;
    }

    /** Whether the box may be resized: icons (notes, file and sound annotations) keep their size. */
    public boolean isResizable() {
        AnnotationType type = getType();
        // Every other type counts as resizable, including FREETEXT and WIDGET.
        return type != AnnotationType.NOTE && type != AnnotationType.FILE && type != AnnotationType.SOUND;
    }

    /** The smallest size, in points, that resizing leaves the annotation. */
    @NonNull
    public Size getMinimumSize() {
        // A new Size on each call: 16 × 16 points for every type unless a subclass overrides this.
        return new Size(MINIMUM_SIZE, MINIMUM_SIZE);
    }

    /**
     * Sets the unrotated size of the content, e.g. the text box of a rotated free text, from the width and height of
     * {@code contentSize}. Unless {@code keepBoundingBox} (where the caller sets the box itself), the box becomes the
     * rotated content around the same centre.
     */
    public void setContentSize(@NonNull RectF contentSize, boolean keepBoundingBox) {
        // Moved to the origin with positive sides, so a PDF-style rectangle with top above bottom
        // still gives a positive height; e.g. (0, 50, 100, 0) becomes 100 × 50.
        RectF size = new RectF(0f, 0f, Math.abs(contentSize.width()), Math.abs(contentSize.height()));
        internal.setContentSize(size);
        if (!keepBoundingBox) {
            RectF box = getBoundingBox();
            // The content turns by the annotation's own rotation plus the page's, so the box must
            // hold the content at that combined angle.
            Size rotated = MathUtils.getRotatedSize(
                new Size(size.width(), size.height()), internal.getRotation() + internal.getPageRotation());
            // Example: a box centred at (200, 300) and a rotated size of 120 × 60 give left 140,
            // top 330, right 260, bottom 270, with top kept above bottom as for PDF boxes.
            float centerX = box.centerX();
            float centerY = box.centerY();
            setBoundingBox(new RectF(centerX - rotated.width / 2, centerY + rotated.height / 2,
                centerX + rotated.width / 2, centerY - rotated.height / 2));
        }
    }

    /**
     * Moves and scales what the annotation draws inside its box from {@code oldBoundingBox} to
     * {@code newBoundingBox}: its points or rectangles, and its content size.
     */
    public void updateTransformationProperties(@NonNull RectF newBoundingBox, @NonNull RectF oldBoundingBox) {
        // Both boxes are copied before sorting, so the caller's rectangles stay unchanged.
        RectF from = new RectF(oldBoundingBox);
        RectF to = new RectF(newBoundingBox);
        // Sorting puts top below bottom in RectF terms. An unsorted PDF box has a negative height
        // and counts as empty, and for an empty source setRectToRect leaves the identity matrix.
        from.sort();
        to.sort();
        Matrix matrix = new Matrix();
        // FILL scales x and y independently, e.g. a box going from 100 × 50 to 200 × 50 doubles x
        // only.
        matrix.setRectToRect(from, to, Matrix.ScaleToFit.FILL);
        RectF contentSize = internal.getStoredContentSize();
        Size fitted = contentSize == null ? null : MathUtils.getRotatedSize(
            new Size(contentSize.width(), contentSize.height()), internal.getRotation() + internal.getPageRotation());
        // A content size already set for the new box (as a resize of the content does) stays.
        if (contentSize != null && !(MathUtils.equal(fitted.width, to.width())
            && MathUtils.equal(fitted.height, to.height()))) {
            // Example: an old width of 100 and a new width of 200 give scaleX 2, so an 80 × 40
            // content size becomes 160 × 40. A zero old side leaves that side unscaled. Heights of
            // unsorted PDF boxes are both negative, so their ratio stays positive.
            float scaleX = oldBoundingBox.width() == 0f ? 1f : newBoundingBox.width() / oldBoundingBox.width();
            float scaleY = oldBoundingBox.height() == 0f ? 1f : newBoundingBox.height() / oldBoundingBox.height();
            internal.setContentSize(new RectF(0f, 0f, contentSize.width() * scaleX, contentSize.height() * scaleY));
        }
        // Runs whether or not the content size changed.
        transformContent(matrix);
    }

    /** Maps the annotation's points or rectangles through {@code matrix}, leaving the box as it is. */
    protected void transformContent(@NonNull Matrix matrix) {
    }

    /** True for an annotation on a page that carries a measurement. */
    public boolean isMeasurement() {
        NativeAnnotation nativeAnnotation = internal.getNativeAnnotation();
        // False for an annotation on no page, which has no engine annotation.
        return nativeAnnotation != null && nativeAnnotation.isMeasurement();
    }

    @NonNull
    @Override
    public String toString() {
        // Appends the property map's own string form after the page, for logging.
        return getClass().getSimpleName() + "{page=" + pageIndex + ", " + properties + "}";
    }
}
