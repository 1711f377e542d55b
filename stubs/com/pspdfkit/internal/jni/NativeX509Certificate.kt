// Stands in for the native engine's X.509 certificate (a JNI class of the engine), read with BouncyCastle.
package com.pspdfkit.internal.jni

import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.cert.X509CertificateHolder

class NativeX509Certificate private constructor(internal val holder: X509CertificateHolder) {
    /** The DER encoding of the certificate. */
    val data: ByteArray
        get() = holder.encoded

    /** Whether the basic constraints extension makes this certificate a certificate authority. */
    val isCACertificate: Boolean
        get() = BasicConstraints.fromExtensions(holder.extensions)?.isCA == true

    override fun equals(other: Any?): Boolean = other is NativeX509Certificate && other.holder == holder

    override fun hashCode(): Int = holder.hashCode()

    companion object {
        /** The certificate of the DER bytes [data], or null when they hold none. */
        @JvmStatic
        fun createFromData(data: ByteArray): NativeX509Certificate? =
            try {
                NativeX509Certificate(X509CertificateHolder(data))
            } catch (e: Exception) {
                null
            }
    }
}
