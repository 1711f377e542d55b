/*
 * Carries the signature dialog's settings through a Parcel. writeToParcel and createFromParcel
 * must agree on the order: mode names, strategy name, the colour options' three ints, the stylus
 * flag as 1 or 0, then font names. On reading, each font name is looked up again through
 * InternalFont.getByName, and names it does not resolve are dropped.
 */
package com.pspdfkit.ui.signatures

import android.os.Parcel
import android.os.Parcelable
import com.pspdfkit.configuration.signatures.SignatureCreationMode
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.ui.fonts.Font

/**
 * How the electronic signature dialog works: one tab for each of [signatureCreationModes], in that order; whether
 * new signatures are saved; the ink colours offered; whether a detected stylus is the only drawing tool; and the
 * [fonts] for typed signatures. Only the built-in fonts are kept when the options are parcelled.
 */
class ElectronicSignatureOptions @JvmOverloads constructor(
    val signatureCreationModes: List<SignatureCreationMode> = SignatureCreationMode.entries,
    val signatureSavingStrategy: SignatureSavingStrategy = SignatureSavingStrategy.SAVE_IF_SELECTED,
    private val signatureColorOptions: SignatureColorOptions = SignatureColorOptions(),
    val enableStylusOnDetection: Boolean = false,
    val fonts: List<Font> = listOf(InternalFont.Helvetica, InternalFont.Courier, InternalFont.Times),
) : Parcelable {

    /**
     * Exposes the private colour options as a Java-style getter.
     */
    fun getSignatureColorOptions(): SignatureColorOptions = signatureColorOptions

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Modes are written as enum names and read back with valueOf, which throws for a name that
        // is not an entry.
        dest.writeStringList(signatureCreationModes.map { it.name })
        dest.writeString(signatureSavingStrategy.name)
        // The colour options are written inline without a marker, so they are read back by calling
        // SignatureColorOptions.CREATOR directly at the same position.
        signatureColorOptions.writeToParcel(dest, flags)
        dest.writeInt(if (enableStylusOnDetection) 1 else 0)
        dest.writeStringList(fonts.map { it.name })
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ElectronicSignatureOptions> = object : Parcelable.Creator<ElectronicSignatureOptions> {
            // Reads fields in exactly the written order. A null string list becomes an empty list,
            // and a missing strategy string makes the non-null assertion throw.
            override fun createFromParcel(source: Parcel) = ElectronicSignatureOptions(
                signatureCreationModes = source.createStringArrayList().orEmpty().map { SignatureCreationMode.valueOf(it) },
                signatureSavingStrategy = SignatureSavingStrategy.valueOf(source.readString()!!),
                signatureColorOptions = SignatureColorOptions.CREATOR.createFromParcel(source),
                enableStylusOnDetection = source.readInt() != 0,
                fonts = source.createStringArrayList().orEmpty().mapNotNull { InternalFont.getByName(it) },
            )

            override fun newArray(size: Int): Array<ElectronicSignatureOptions?> = arrayOfNulls(size)
        }
    }
}
