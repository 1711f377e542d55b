/*
 * Gathers OCSP responses for a list of certificates. For each certificate it finds the issuer by
 * subject name and reads the responder URL from the certificate. It then posts an OCSP request
 * over HTTP and keeps the raw answer only when the answer's status is successful. Requests run one
 * after another and block the calling thread.
 */
package com.pspdfkit.internal.signatures.ltv

import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.jni.NativeKeyStore
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.utils.PdfLog
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.bouncycastle.asn1.x509.AccessDescription
import org.bouncycastle.asn1.x509.AuthorityInformationAccess
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.ocsp.CertificateID
import org.bouncycastle.cert.ocsp.OCSPReqBuilder
import org.bouncycastle.cert.ocsp.OCSPResp
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder

private const val LOG_TAG = "PSPDF.RevocationResp"

/**
 * One client serves all requests and is built on first use.
 */
private val httpClient by lazy { OkHttpClient() }

/**
 * The DER-encoded OCSP responses for [certificates], asked of the responder that each certificate names in its
 * authority information access extension. A certificate's issuer is looked up among [certificates] and the
 * [trustedKeyStore]; self-signed certificates, certificates without responder or issuer, and failed requests are
 * left out.
 */
internal fun generateCertificateRevocationResponses(
    @Suppress("UNUSED_PARAMETER") document: NativeDocument,
    certificates: List<NativeX509Certificate>,
    trustedKeyStore: NativeKeyStore,
): List<ByteArray> {
    // Chain certificates come before trusted ones, so an issuer found in both is taken from the
    // chain.
    val candidates = (certificates + trustedKeyStore.certificates).map { X509CertificateHolder(it.data) }
    return certificates.mapNotNull { nativeCertificate ->
        val certificate = X509CertificateHolder(nativeCertificate.data)
        // A certificate whose subject equals its issuer is taken as self-signed and gets no
        // request.
        if (certificate.subject == certificate.issuer) return@mapNotNull null
        // Issuers are matched by distinguished name only; the first candidate with that subject is
        // used.
        val issuer = candidates.firstOrNull { it.subject == certificate.issuer } ?: return@mapNotNull null
        val url = ocspUrl(certificate) ?: return@mapNotNull null
        // Only IOExceptions are caught. The result keeps the input order but skips failures, so
        // its positions need not match the certificates' positions.
        try {
            requestStatus(url, certificate, issuer)
        } catch (e: IOException) {
            PdfLog.w(LOG_TAG, "The OCSP responder at $url could not be reached: ${e.message}")
            null
        }
    }
}

/**
 * Takes the first OCSP entry of the authority information access extension whose location is a
 * URI; null when the extension is missing or has no such entry.
 */
private fun ocspUrl(certificate: X509CertificateHolder): String? =
    AuthorityInformationAccess.fromExtensions(certificate.extensions)?.accessDescriptions
        ?.firstOrNull { it.accessMethod == AccessDescription.id_ad_ocsp && it.accessLocation.tagNo == GeneralName.uniformResourceIdentifier }
        ?.accessLocation?.name?.toString()

private fun requestStatus(url: String, certificate: X509CertificateHolder, issuer: X509CertificateHolder): ByteArray? {
    // The certificate ID is built from SHA-1 hashes of the issuer's name and key, plus the
    // certificate's serial number.
    val digestCalculator = JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1)
    val request = OCSPReqBuilder().addRequest(CertificateID(digestCalculator, issuer, certificate.serialNumber)).build()
    val call = Request.Builder()
        .url(url)
        .post(request.encoded.toRequestBody("application/ocsp-request".toMediaType()))
        .build()
    // execute blocks until the answer arrives, and use closes the response on every path.
    httpClient.newCall(call).execute().use { response ->
        val body = response.body?.bytes()
        // A non-2xx status or a missing body gives null.
        if (!response.isSuccessful || body == null) {
            PdfLog.w(LOG_TAG, "The OCSP responder at $url answered with HTTP status ${response.code}.")
            return null
        }
        // The body is parsed only to check its status; the unparsed bytes are what is returned.
        return body.takeIf { OCSPResp(it).status == OCSPResp.SUCCESSFUL }
    }
}
