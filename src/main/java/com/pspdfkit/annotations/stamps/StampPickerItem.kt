/*
 * Describes one stamp in the stamp picker. It is built through Builder from a standard type or
 * from custom text. An item turns into a StampAnnotation on demand, or into a preview bitmap drawn
 * on the computation scheduler. The private constructor leaves Builder and CREATOR as the only
 * ways to make one. The order of writes in writeToParcel must match the order of reads in CREATOR.
 * bitmap and appearanceStreamGenerator are declared in the body, not the constructor, so they are
 * always null and take no part in equals, copy or the parcel.
 */
package com.pspdfkit.annotations.stamps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator
import com.pspdfkit.internal.annotations.drawing.StampDrawable
import com.pspdfkit.internal.utilities.ViewUtils
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * A stamp offered by the stamp picker: a standard stamp or a custom one with its own text, an optional subtitle, a
 * text colour and the size (in PDF points) it gets on the page. Build one with [fromPredefinedType] or [fromTitle].
 */
@ConsistentCopyVisibility
data class StampPickerItem private constructor(
    internal val stampType: PredefinedStampType,
    val title: String?,
    val subtitle: String?,
    @ColorInt val textColor: Int,
    val defaultPdfWidth: Float,
    val defaultPdfHeight: Float,
) : Parcelable {

    /**
     * CUSTOM is the only type whose annotation shows the item's title; every standard type writes
     * its stamp name instead.
     */
    val isCustomStamp: Boolean
        get() = stampType == PredefinedStampType.CUSTOM

    /** The image of an image stamp; the builders here make text stamps, which have none. */
    val bitmap: Bitmap? = null

    /** The generator of a stamp whose appearance is drawn by the caller; text stamps have none. */
    val appearanceStreamGenerator: AppearanceStreamGenerator? = null

    /**
     * A stamp annotation for the page, of this item's default size at the page's origin: a standard stamp carries
     * its type's name as title, a custom one its text.
     */
    fun createStampAnnotation(pageIndex: Int): StampAnnotation {
        // A standard stamp's annotation title is its stamp name, not the localized title the item
        // holds. For example, APPROVED writes "Approved" in any locale. A custom item with a null
        // title writes an empty string.
        val title = if (isCustomStamp) title.orEmpty() else stampType.stampName
        // RectF takes left, top, right, bottom in PDF points with y pointing up, so the box runs
        // from (0, 0) to (width, height). The defaults give RectF(0, 70, 200, 0).
        return StampAnnotation(pageIndex, RectF(0f, defaultPdfHeight, defaultPdfWidth, 0f), title).also {
            it.subtitle = subtitle
            // The item's text colour becomes the annotation's colour.
            it.color = textColor
        }
    }

    /** Draws the stamp into a bitmap of its default size in dp, off the main thread. */
    fun renderAppearanceStreamToBitmapAsync(context: Context): Single<Bitmap> = Single.fromCallable {
        // Each call builds a new annotation on page 0 just to hand it to StampDrawable for
        // drawing.
        StampDrawable(context, createStampAnnotation(0)).apply {
            // The PDF-point size is taken as dp and converted to pixels. toInt() then truncates
            // any fraction, so a converted 262.5 becomes 262.
            setIntrinsicSize(ViewUtils.dpToPx(context, defaultPdfWidth).toInt(), ViewUtils.dpToPx(context, defaultPdfHeight).toInt())
        }.toBitmap()
    }.subscribeOn(Schedulers.computation())

    /**
     * The parcel holds no file descriptors, so this is 0.
     */
    override fun describeContents(): Int = 0

    /**
     * Writes the enum by its name and then the other fields in constructor order. createFromParcel
     * reads them back in exactly this order, so the two must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(stampType.name)
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeInt(textColor)
        dest.writeFloat(defaultPdfWidth)
        dest.writeFloat(defaultPdfHeight)
    }

    /**
     * Only the companion's factories can create a builder. Whatever withSize and withTextColor do
     * not set stays at the companion defaults.
     */
    class Builder internal constructor(private val stampType: PredefinedStampType, private var title: String?) {
        private var subtitle: String? = null
        private var width = DEFAULT_WIDTH
        private var height = DEFAULT_HEIGHT
        private var textColor = DEFAULT_TEXT_COLOR

        /**
         * For a standard type this changes only the picker's text; createStampAnnotation still
         * writes the type's stamp name.
         */
        fun withTitle(title: String): Builder = apply { this.title = title }

        fun withSubtitle(subtitle: String?): Builder = apply { this.subtitle = subtitle }

        /** The stamp's size on the page, in PDF points. */
        fun withSize(width: Float, height: Float): Builder = apply {
            this.width = width
            this.height = height
        }

        fun withTextColor(@ColorInt textColor: Int): Builder = apply { this.textColor = textColor }

        /**
         * Each call makes a new item from the current settings, so the builder can be changed and
         * built again.
         */
        fun build(): StampPickerItem = StampPickerItem(stampType, title, subtitle, textColor, width, height)
    }

    companion object {
        /**
         * Default stamp size in PDF points, 200 wide and 70 high, used when withSize is not
         * called.
         */
        private const val DEFAULT_WIDTH = 200f
        private const val DEFAULT_HEIGHT = 70f
        private val DEFAULT_TEXT_COLOR = Color.rgb(0x2B, 0x5B, 0xA8)

        /** A builder for the given type, titled with the type's localized title. */
        @JvmStatic
        fun fromPredefinedType(context: Context, type: PredefinedStampType): Builder =
            Builder(type, context.getString(type.titleRes))

        /** A builder for a custom stamp showing [title]. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun fromTitle(context: Context, title: String): Builder = Builder(PredefinedStampType.CUSTOM, title)

        @JvmField
        val CREATOR: Parcelable.Creator<StampPickerItem> = object : Parcelable.Creator<StampPickerItem> {
            // The `!!` throws if the stored enum name is null, and valueOf throws for a name that
            // is not a PredefinedStampType constant.
            override fun createFromParcel(source: Parcel): StampPickerItem = StampPickerItem(
                PredefinedStampType.valueOf(source.readString()!!),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readFloat(),
                source.readFloat(),
            )

            override fun newArray(size: Int): Array<StampPickerItem?> = arrayOfNulls(size)
        }
    }
}
