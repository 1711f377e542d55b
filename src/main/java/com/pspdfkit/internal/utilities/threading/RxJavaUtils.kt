package com.pspdfkit.internal.utilities.threading

import android.annotation.SuppressLint
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action

internal fun <T : Any> maybeOfNullable(t: T?): Maybe<T> {
    return if (t != null) Maybe.just(t) else Maybe.empty<T>()
}

internal object RxJavaUtils {
    @SuppressLint("CheckResult")
    @JvmStatic
    fun addTo(disposable: Disposable, compositeDisposable: CompositeDisposable): Disposable {
        compositeDisposable.add(disposable)
        return disposable
    }
}

/**
 * Disposes the disposable if it isn't disposed yet and then runs the action. Always returns null.
 */
@JvmOverloads
internal fun Disposable?.safelyDispose(action: Action? = null): Disposable? {
    // The action runs only when this call does the disposing. A null or already disposed
    // disposable skips it.
    this?.let {
        if (!it.isDisposed()) {
            it.dispose()
            action?.run()
        }
    }
    // Returning null lets callers clear their field in one step, e.g. d = d.safelyDispose().
    return null
}
