/*
 * Names the collection types used for listeners and ordered sets, and copies iterables into array
 * lists.
 */
package com.pspdfkit.internal.utilities

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Listeners registered once each, in the order they came; a listener may add or remove listeners
 * while the collection is iterated.
 */
typealias ListenerCollection<T> = CopyOnWriteArraySet<T>

/** A set that keeps the order in which its elements were added. */
typealias OrderedSet<T> = LinkedHashSet<T>

/**
 * Always returns a new list, in iteration order.
 */
fun <T> Iterable<T>.toArrayList(): ArrayList<T> = toCollection(ArrayList())
