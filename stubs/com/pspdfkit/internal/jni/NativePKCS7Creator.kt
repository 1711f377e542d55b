// Stands in for the native engine's CMS (PKCS#7) container builder (a JNI class of the engine), with BouncyCastle:
// a detached SignedData whose one signer info carries the given signed attributes and signature, and the timestamp
// token as an unsigned attribute.
package com.pspdfkit.internal.jni

import org.bouncycastle.asn1.ASN1EncodableVector
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.ASN1Set
import org.bouncycastle.asn1.DERNull
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERSet
import org.bouncycastle.asn1.cms.Attribute
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers
import org.bouncycastle.asn1.cms.ContentInfo
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber
import org.bouncycastle.asn1.cms.SignedData
import org.bouncycastle.asn1.cms.SignerIdentifier
import org.bouncycastle.asn1.cms.SignerInfo
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers

object NativePKCS7Creator {
    /**
     * The DER-encoded CMS container for [signature] made over [data], the DER-encoded signed attributes; the first
     * of [certificates] is the signer's. [timestampToken] is a DER-encoded RFC 3161 token over the signature, or null.
     * The container has the same form for both [type]s: CAdES differs in its signed attributes and its sub-filter.
     */
    @JvmStatic
    fun createSignature(
        @Suppress("UNUSED_PARAMETER") type: NativeSignatureType,
        signature: ByteArray,
        data: ByteArray,
        certificates: ArrayList<NativeX509Certificate>,
        timestampToken: ByteArray?,
        hashAlgorithm: NativeHashAlgorithm,
    ): NativeResult<ByteArray> = try {
        val signer = certificates.firstOrNull()?.holder ?: throw IllegalArgumentException("No signing certificate.")
        val digestAlgorithm = AlgorithmIdentifier(
            when (hashAlgorithm) {
                NativeHashAlgorithm.SHA256 -> NISTObjectIdentifiers.id_sha256
            },
            DERNull.INSTANCE,
        )
        val keyAlgorithm = signer.subjectPublicKeyInfo.algorithm.algorithm
        val signatureAlgorithm = when (keyAlgorithm) {
            PKCSObjectIdentifiers.rsaEncryption -> AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE)
            X9ObjectIdentifiers.id_ecPublicKey -> AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256)
            else -> throw IllegalArgumentException("Keys of algorithm $keyAlgorithm are not supported.")
        }
        val unsignedAttributes = timestampToken?.let {
            DERSet(Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, DERSet(ASN1Primitive.fromByteArray(it))))
        }
        val signerInfo = SignerInfo(
            SignerIdentifier(IssuerAndSerialNumber(signer.toASN1Structure())),
            digestAlgorithm,
            ASN1Set.getInstance(data),
            signatureAlgorithm,
            DEROctetString(signature),
            unsignedAttributes,
        )
        val certificateSet = ASN1EncodableVector().apply { certificates.forEach { add(it.holder.toASN1Structure()) } }
        val signedData = SignedData(
            DERSet(digestAlgorithm),
            ContentInfo(CMSObjectIdentifiers.data, null),
            DERSet(certificateSet),
            null,
            DERSet(signerInfo),
        )
        NativeResult.success(ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded("DER"))
    } catch (e: Exception) {
        NativeResult.failure(e.message ?: e.toString())
    }
}
