package com.pspdfkit.internal.utilities.threading

import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * This is a readWriteLock class that allows locking an object by id and release the lock when it doesn't get used
 * anymore.
 */
internal class ScopedReadWriteLock(
    val id: String,
    private val lockStore: ScopedReadWriteLockStore
) :
    ReentrantReadWriteLock() {

    /**
     * Called if the GC determined that this lock is not used anymore. This triggers the lock store to remove the lock
     * to prevent keeping dead locks around.
     */
    protected fun finalize() {
        // This runs on the finalizer thread, so the store guards its map with a synchronized
        // block.
        lockStore.releaseLock(this)
    }

    /**
     * Returns this so a lookup and a lock can be chained, e.g. store.get(id).lockRead().
     */
    fun lockRead(): ScopedReadWriteLock {
        readLock().lock()
        return this
    }

    fun lockWrite(): ScopedReadWriteLock {
        writeLock().lock()
        return this
    }

    /**
     * Unlocking a lock this thread doesn't hold throws IllegalMonitorStateException.
     */
    fun unlockRead() {
        readLock().unlock()
    }

    fun unlockWrite() {
        writeLock().unlock()
    }
}
