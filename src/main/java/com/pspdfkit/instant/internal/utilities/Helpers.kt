package com.pspdfkit.instant.internal.utilities

import com.pspdfkit.instant.exceptions.InstantErrorCode
import com.pspdfkit.instant.exceptions.InstantErrorCode.*

/**
 * Returns whether the given error will prevent local changes from being synced to the server.
 *
 * @param errorCode The error code to check.
 * @return `true` if the error prevents syncing, `false` otherwise.
 */
internal fun shouldErrorPreventServerSync(errorCode: InstantErrorCode): Boolean {
    // The `when` has no else branch, so adding an InstantErrorCode constant stops compilation here
    // until the new code is classified.
    return when (errorCode) {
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
        USER_CANCELLED -> true
        // REQUEST_FAILED is the only code that leaves syncing possible; every other code returns
        // true.
        REQUEST_FAILED -> false
    }
}
