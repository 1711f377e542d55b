/*
 * Holds three colour resource ids and turns them into colour ints only when asked, against the
 * given context, so the context's current resources decide the colour. The raw resource ids are
 * parcelled in order, and CREATOR reads them back by position into the same constructor slots.
 */
package com.pspdfkit.ui.signatures

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/** The three ink colours that the signature dialog offers, as colour resources; the first one is preselected. */
class SignatureColorOptions @JvmOverloads constructor(
    @ColorRes private val option1: Int = R.color.pspdf__color_black,
    @ColorRes private val option2: Int = R.color.pspdf__color,
    @ColorRes private val option3: Int = R.color.pspdf__color_red,
) : Parcelable {

    /**
     * ContextCompat resolves the id against the context's resources and throws if no colour
     * resource has that id.
     */
    @ColorInt
    fun option1(context: Context): Int = ContextCompat.getColor(context, option1)

    @ColorInt
    fun option2(context: Context): Int = ContextCompat.getColor(context, option2)

    @ColorInt
    fun option3(context: Context): Int = ContextCompat.getColor(context, option3)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Resource ids, not resolved colours, are parcelled.
        dest.writeInt(option1)
        dest.writeInt(option2)
        dest.writeInt(option3)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SignatureColorOptions> = object : Parcelable.Creator<SignatureColorOptions> {
            // Arguments are evaluated left to right, so the three reads fill option1, option2 and
            // option3 in the order they were written.
            override fun createFromParcel(source: Parcel) = SignatureColorOptions(source.readInt(), source.readInt(), source.readInt())

            override fun newArray(size: Int): Array<SignatureColorOptions?> = arrayOfNulls(size)
        }
    }
}
