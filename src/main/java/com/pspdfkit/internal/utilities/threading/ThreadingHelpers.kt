/*
 * Compares the current thread's looper with the main looper, then uses that check to reject the
 * wrong thread or move work onto the main thread.
 */
package com.pspdfkit.internal.utilities.threading

import android.os.Looper
import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal fun isUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

internal fun ensureBackgroundThread(exceptionMessage: String) {
    if (isUiThread()) {
        throw IllegalStateException(exceptionMessage)
    }
}

internal fun ensureUiThread(exceptionMessage: String) {
    if (!isUiThread()) {
        throw IllegalStateException(exceptionMessage)
    }
}

internal fun runOnMainThread(runnable: Runnable) {
    if (isUiThread()) {
        runnable.run()
    } else {
        // Off the main thread, the runnable is only queued, and this call returns before it runs.
        CoroutineScope(Dispatchers.Main).launch {
            runnable.run()
        }
    }
}

/**
 * Runs a callable on the UI thread and returns the result.
 */
internal fun <Result> runOnMainThread(callable: Callable<Result>): Result {
    return if (isUiThread()) {
        // A null result throws NullPointerException, as in the blocking branch.
        callable.call()!!
    } else {
        // Blocks the caller until the main dispatcher has run the callable.
        runBlocking {
            withContext(Dispatchers.Main) {
                callable.call()
            }
        }!!
    }
}
