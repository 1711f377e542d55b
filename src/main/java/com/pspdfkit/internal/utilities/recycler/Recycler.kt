/*
 * A bounded object pool: get hands out the most recently returned object first, and recycle adds
 * one back unless the pool is full.
 */
package com.pspdfkit.internal.utilities.recycler

/** Keeps up to [capacity] objects handed back, to hand them out again before new ones are made. */
class Recycler<T>(private val capacity: Int) {
    private val pool = ArrayDeque<T>()

    /** A kept object, or a new one from [create]. */
    fun get(create: () -> T): T = pool.removeLastOrNull() ?: create()

    /** Keeps [item] unless the recycler is full. */
    fun recycle(item: T) {
        // An item is dropped when the pool is full or already holds it, so one object is never
        // handed out twice; the check scans the whole pool.
        if (pool.size < capacity && item !in pool) pool.addLast(item)
    }
}
