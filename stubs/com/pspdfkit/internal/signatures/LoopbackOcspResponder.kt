// Stands in for a certificate authority's OCSP responder on the network, which cannot be reached here: a small HTTP
// server on 127.0.0.1 (a free port) that answers every OCSP request "good", signed with the issuer's key, with
// BouncyCastle's OCSP. Tests start it; the library never does. Its [url] goes into the authority information access
// extension of the certificates the test issues, where the library looks for the responder.
package com.pspdfkit.internal.signatures

import com.sun.net.httpserver.HttpServer
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder
import org.bouncycastle.cert.ocsp.CertificateStatus
import org.bouncycastle.cert.ocsp.OCSPReq
import org.bouncycastle.cert.ocsp.OCSPResp
import org.bouncycastle.cert.ocsp.OCSPRespBuilder
import org.bouncycastle.cert.ocsp.RespID
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.io.Closeable
import java.net.InetSocketAddress
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.Date

class LoopbackOcspResponder(issuer: X509Certificate, issuerKey: PrivateKey) : Closeable {
    private val issuerHolder = X509CertificateHolder(issuer.encoded)
    private val signer = JcaContentSignerBuilder("SHA256with" + issuerKey.algorithm.replace("EC", "ECDSA")).build(issuerKey)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.use {
                // Only the POST form is read from the body; RFC 6960 also lets a client put the
                // request base64-encoded in a GET URL, which this server cannot parse.
                val request = OCSPReq(it.requestBody.readBytes())
                val builder = BasicOCSPRespBuilder(RespID(issuerHolder.subject))
                // Every certificate asked about is answered good with no revocation lookup, unlike
                // a real responder, which reports revoked certificates as revoked.
                request.requestList.forEach { single -> builder.addResponse(single.certID, CertificateStatus.GOOD) }
                val response = synchronized(signer) {
                    OCSPRespBuilder().build(OCSPResp.SUCCESSFUL, builder.build(signer, arrayOf(issuerHolder), Date()))
                }.encoded
                it.responseHeaders.add("Content-Type", "application/ocsp-response")
                it.sendResponseHeaders(200, response.size.toLong())
                it.responseBody.write(response)
            }
        }
        start()
    }

    val url: String = "http://127.0.0.1:${server.address.port}/"

    override fun close() = server.stop(0)
}
