package com.pspdfkit.internal.audio

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.internal.annotations.ParceledAnnotation
import com.pspdfkit.internal.model.InternalPdfDocument
import io.reactivex.rxjava3.core.Maybe

/**
 * Represents a recording or playing state of the sound annotation.
 */
internal class AudioState : Parcelable {
    val isRecording: Boolean
    val isResumed: Boolean
    val offsetMs: Int

    /**
     * Kept as ParceledAnnotation so the state can go into a Parcel. It is resolved against a
     * document only when needed.
     */
    private val annotation: ParceledAnnotation

    /**
     * Creates new instance of [AudioState] with the specified `annotation`, `isRecording` flag,
     * `isResumed` flag and `offsetMs`.
     */
    constructor(
        annotation: SoundAnnotation,
        isRecording: Boolean = false,
        isResumed: Boolean = false,
        offsetMs: Int = 0,
    ) {
        this.annotation = ParceledAnnotation(annotation)
        this.isRecording = isRecording
        this.isResumed = isResumed
        this.offsetMs = offsetMs
    }

    /**
     * Constructor used by the [Parcelable.Creator].
     */
    private constructor(inParcel: Parcel) {
        // writeToParcel always writes a non-null annotation, so the null check only fails on a
        // parcel not written by this class.
        annotation = ParcelCompat.readParcelable(
            inParcel,
            ParceledAnnotation::class.java.classLoader,
            ParceledAnnotation::class.java,
        )!!
        // Read order must match writeToParcel: annotation, isResumed, isRecording, offsetMs.
        // isResumed comes before isRecording.
        isResumed = inParcel.readByte() != 0.toByte()
        isRecording = inParcel.readByte() != 0.toByte()
        offsetMs = inParcel.readInt()
    }

    override fun describeContents(): Int = 0

    /**
     * Fetches the annotation from the model in the provided document.
     *
     * @param document The document to fetch the annotation from.
     * @return Async operation that returns annotation.
     */
    fun getAnnotationAsync(document: InternalPdfDocument): Maybe<SoundAnnotation> {
        // The SOUND type check guards the cast to SoundAnnotation that follows.
        return annotation
            .getAnnotation(document)
            .filter { it.type == AnnotationType.SOUND }
            .cast(SoundAnnotation::class.java)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(annotation, 0)
        // Booleans are stored as one byte each, 1 for true and 0 for false.
        dest.writeByte((if (isResumed) 1 else 0).toByte())
        dest.writeByte((if (isRecording) 1 else 0).toByte())
        dest.writeInt(offsetMs)
    }

    /**
     * Named CREATOR so Android finds the Parcelable.Creator under the required static field name.
     */
    companion object CREATOR : Parcelable.Creator<AudioState> {
        override fun createFromParcel(parcel: Parcel): AudioState = AudioState(parcel)

        override fun newArray(size: Int): Array<AudioState?> = arrayOfNulls(size)
    }
}
