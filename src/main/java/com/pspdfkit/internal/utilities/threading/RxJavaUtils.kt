@file:JvmName("RxJavaUtils")

package com.pspdfkit.internal.utilities.threading

import android.annotation.SuppressLint
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action

internal fun <T> maybeOfNullable(t: T?): Maybe<T> {
    return if (t != null) Maybe.just(t) else Maybe.empty<T>()
}

@SuppressLint("CheckResult")
internal fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {
    compositeDisposable.add(this)
    return this
}

/**
 * Disposes the disposable if it isn't disposed yet and then runs the action. Always returns null.
 */
@JvmOverloads
internal fun safelyDispose(d: Disposable?, action: Action? = null): Disposable? {
    // The action runs only when this call does the disposing. A null or already disposed
    // disposable skips it.
    d?.let {
        if (!it.isDisposed()) {
            it.dispose()
            action?.run()
        }
    }
    // Returning null lets callers clear their field in one step, e.g. d = safelyDispose(d).
    return null
}
