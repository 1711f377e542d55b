/*
 * Reasons that operations on synced documents fail, one constant per reason as the collaboration
 * client reports it. They cover authentication, syncing, request and data validation, client and
 * server version mismatch, attachment transfers, storage reads and writes, and a user mismatch or
 * cancellation.
 */
package com.pspdfkit.instant.exceptions

/** Why an operation on a synced document failed, as the collaboration client reports it. */
enum class InstantErrorCode {
    ALREADY_AUTHENTICATING,
    AUTHENTICATION_FAILED,
    ALREADY_SYNCING,
    DATABASE_ERROR,
    INVALID_JWT,
    INVALID_REQUEST,
    INVALID_SERVER_DATA,
    INVALID_JSON_STRUCTURE,
    INVALID_CUSTOM_DATA,
    OLD_SERVER,
    PAYLOAD_SIZE_LIMIT_EXCEEDED,
    UNMANAGED_ANNOTATION,
    SERVER_UUID_PENDING,
    UNKNOWN,
    OLD_CLIENT,
    ATTACHMENT_TRANSFER_IN_PROGRESS,
    ATTACHMENT_ALREADY_TRANSFERRED,
    ATTACHMENT_NOT_LOADED,
    NO_SUCH_ATTACHMENT,
    NO_SUCH_ATTACHMENT_TRANSFER,
    READ_FAILED,
    WRITE_FAILED,
    USER_MISMATCH,
    USER_CANCELLED,

    /** The request did not reach the server or got no answer; syncing may be tried again. */
    REQUEST_FAILED,
}
