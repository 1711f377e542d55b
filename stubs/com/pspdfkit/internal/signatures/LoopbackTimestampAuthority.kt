// Stands in for an RFC 3161 timestamp service on the network, which cannot be reached here: a small HTTP server on
// 127.0.0.1 (a free port) that answers timestamp queries with BouncyCastle's TSP. Tests start it; the library never
// does. Its [url] goes into the signer options' timestamp data.
package com.pspdfkit.internal.signatures

import com.sun.net.httpserver.HttpServer
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.cert.jcajce.JcaCertStore
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder
import org.bouncycastle.tsp.TSPAlgorithms
import org.bouncycastle.tsp.TimeStampRequest
import org.bouncycastle.tsp.TimeStampResponseGenerator
import org.bouncycastle.tsp.TimeStampTokenGenerator
import java.io.Closeable
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.Date
import java.util.concurrent.atomic.AtomicLong

/** Signs timestamps with [key]; [certificate] must allow time stamping as its only, critical, extended key usage. */
class LoopbackTimestampAuthority(certificate: X509Certificate, key: PrivateKey) : Closeable {
    private val serials = AtomicLong()
    private val tokenGenerator = TimeStampTokenGenerator(
        JcaSimpleSignerInfoGeneratorBuilder().build("SHA256with" + key.algorithm.replace("EC", "ECDSA"), key, certificate),
        JcaDigestCalculatorProviderBuilder().build().get(AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
        POLICY,
    ).apply { addCertificates(JcaCertStore(listOf(certificate))) }
    private val responseGenerator = TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.use {
                // Unlike an RFC 3161 service over HTTP, neither the method nor the Content-Type of
                // the query is checked, and every path on the server answers.
                val request = TimeStampRequest(it.requestBody.readBytes())
                val response = synchronized(responseGenerator) {
                    responseGenerator.generate(request, BigInteger.valueOf(serials.incrementAndGet()), Date())
                }.encoded
                it.responseHeaders.add("Content-Type", "application/timestamp-reply")
                it.sendResponseHeaders(200, response.size.toLong())
                it.responseBody.write(response)
            }
        }
        start()
    }

    val url: String = "http://127.0.0.1:${server.address.port}/"

    override fun close() = server.stop(0)

    private companion object {
        val POLICY = ASN1ObjectIdentifier("1.2.3.4.1")
    }
}
