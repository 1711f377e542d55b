/*
 * Converts signing inputs from the public API into the engine's types. Each certificate is
 * converted from its DER encoding, and the engine's null answer marks one it cannot read.
 * Signature types map one to one.
 */
package com.pspdfkit.internal.signatures

import android.content.Context
import com.pspdfkit.internal.jni.NativeSignatureMetadata
import com.pspdfkit.internal.jni.NativeSignatureType
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import java.security.cert.X509Certificate

/**
 * The engine's form of [certificates], in their order. A certificate the engine can't read fails the conversion
 * when [throwOnFailure] is set, else it is left out.
 */
internal fun certificatesToNativeCertificates(certificates: ArrayList<X509Certificate>, throwOnFailure: Boolean): List<NativeX509Certificate> =
    certificates.mapNotNull { certificate ->
        NativeX509Certificate.createFromData(certificate.encoded)
            ?: if (throwOnFailure) throw IllegalArgumentException("Certificate ${certificate.subjectX500Principal} could not be read.") else null
    }

/**
 * The engine's signature settings for [metadata]. The timestamp of [DigitalSignatureMetadata.timestampData] is
 * requested by the library itself, so nothing of it goes to the engine.
 */
@Suppress("UNUSED_PARAMETER")
internal fun metadataToNativeMetadata(context: Context, metadata: DigitalSignatureMetadata): NativeSignatureMetadata =
    NativeSignatureMetadata()

/**
 * The when has no else, so a new DigitalSignatureType constant won't compile until it gets a case
 * here.
 */
internal fun typeToNativeType(type: DigitalSignatureType): NativeSignatureType =
    when (type) {
        DigitalSignatureType.CMS -> NativeSignatureType.CMS
        DigitalSignatureType.CADES -> NativeSignatureType.CADES
    }
