// Stands in for the native engine's signature settings (JNI classes of the engine): the kind of signature, the
// certificates trusted for long-term validation and the revocation answers to embed.
package com.pspdfkit.internal.jni

/** The kind of CMS container: plain CMS (adbe.pkcs7.detached) or CAdES (ETSI.CAdES.detached). */
enum class NativeSignatureType {
    CMS,
    CADES,
}

/** The digest algorithm of a signature, named as the JCA names it. */
enum class NativeHashAlgorithm {
    SHA256,
}

/** Certificates trusted when the revocation data of a signature is gathered. */
class NativeKeyStore {
    private val trusted = ArrayList<NativeX509Certificate>()

    val certificates: List<NativeX509Certificate>
        get() = trusted.toList()

    fun addCertificates(certificates: ArrayList<NativeX509Certificate>) {
        certificates.filterNot { it in trusted }.forEach { trusted.add(it) }
    }
}

class NativeSignatureMetadata {
    var type: NativeSignatureType = NativeSignatureType.CMS

    var trustedKeyStore: NativeKeyStore = NativeKeyStore()

    /** DER-encoded OCSP responses, embedded in the document's security store (/DSS) when it is signed. */
    var httpRevocationResponses: List<ByteArray> = emptyList()
}
