/*
 * Builds an RFC 3161 timestamp query, writes it to a file, posts the file to the service and turns
 * the answer into a token for the engine. The query and the file must both exist before the
 * network call. The request object is needed again afterwards to check the answer against it.
 */
package com.pspdfkit.internal.signatures.timestamps

import android.util.Base64
import com.pspdfkit.internal.jni.NativeResult
import com.pspdfkit.signatures.TimestampData
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.bouncycastle.tsp.TSPAlgorithms
import org.bouncycastle.tsp.TSPException
import org.bouncycastle.tsp.TimeStampRequest
import org.bouncycastle.tsp.TimeStampRequestGenerator
import org.bouncycastle.tsp.TimeStampResponse

/** An RFC 3161 query for the timestamp service at [url]. */
internal class TimestampRequest(val url: String, val request: TimeStampRequest)

/**
 * A shared client, created on first use.
 */
private val httpClient by lazy { OkHttpClient() }

/** A query for a timestamp over the SHA-256 digest of [signature], asking for the service's certificate. */
internal fun generateTimestampRequest(timestampData: TimestampData, signature: ByteArray): TimestampRequest {
    val generator = TimeStampRequestGenerator().apply { setCertReq(true) }
    val digest = MessageDigest.getInstance("SHA-256").digest(signature)
    // The nonce is a random non-negative number below 2^64, which the answer must repeat for
    // validate to pass.
    return TimestampRequest(timestampData.url, generator.generate(TSPAlgorithms.SHA256, digest, BigInteger(64, SecureRandom())))
}

/** An empty file named [name] in [directory], replacing any file of that name. */
internal fun generateTempFile(name: String, directory: File): File =
    File(directory, name).apply {
        // Deleting first lets createNewFile make a fresh empty file even when an old one is still
        // there.
        delete()
        createNewFile()
    }

internal fun writeRequestDataOnTempFile(request: TimestampRequest, file: File) {
    // Writes the DER encoding of the query, replacing any earlier content.
    file.writeBytes(request.request.encoded)
}

/** Posts the query written to [file] to the timestamp service. */
internal fun executeNetworkCall(request: TimestampRequest, file: File): Response =
    httpClient.newCall(
        Request.Builder()
            .url(request.url)
            .post(file.asRequestBody("application/timestamp-query".toMediaType()))
            .build()
    ).execute()

/**
 * The DER-encoded timestamp token of the service's answer ([responseCode], Base64 body [base64Response]) to
 * [request], or the error that the answer holds no token for it.
 */
internal fun deserializeTimestampToken(request: TimestampRequest, responseCode: Int, base64Response: String): NativeResult<ByteArray> {
    // Any status other than 200, even another 2xx status, fails without reading the body.
    if (responseCode != 200) return NativeResult.failure("The timestamp service answered with HTTP status $responseCode.")
    return try {
        val response = TimeStampResponse(Base64.decode(base64Response, Base64.DEFAULT))
        // validate throws TSPException when the answer does not match the query, for example when
        // its nonce or digest differs.
        response.validate(request.request)
        // A refused query leaves no token, and the service's status text goes into the failure.
        val token = response.timeStampToken
            ?: return NativeResult.failure("The timestamp service granted no timestamp: ${response.statusString}")
        NativeResult.success(token.encoded)
    } catch (e: TSPException) {
        NativeResult.failure("The timestamp service's answer is not valid: ${e.message}")
    } catch (e: java.io.IOException) {
        NativeResult.failure("The timestamp service's answer could not be read: ${e.message}")
    }
}
