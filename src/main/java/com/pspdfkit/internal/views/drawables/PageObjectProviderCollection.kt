/*
 * Keeps a set of providers and publishes an ordered snapshot whenever an add or remove actually
 * changes it; duplicates and absent providers emit nothing.
 */
package com.pspdfkit.internal.views.drawables

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/** Providers of page objects, each held once in the order added; observers get the whole list on every change. */
internal class PageObjectProviderCollection<T : Any> {
    private val providers = LinkedHashSet<T>()
    private val subject = BehaviorSubject.createDefault<List<T>>(emptyList())

    @Synchronized
    fun addProvider(provider: T) {
        // Each emitted list is a fresh copy, and emitting under the lock keeps lists in change
        // order.
        if (providers.add(provider)) subject.onNext(providers.toList())
    }

    @Synchronized
    fun removeProvider(provider: T) {
        if (providers.remove(provider)) subject.onNext(providers.toList())
    }

    /** The current providers at once, then the providers after each change. */
    fun observeAllProviders(): Observable<List<T>> = subject.hide()
}
