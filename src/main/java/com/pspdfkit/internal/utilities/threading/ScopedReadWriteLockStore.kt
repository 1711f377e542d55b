package com.pspdfkit.internal.utilities.threading

import java.lang.ref.WeakReference

internal class ScopedReadWriteLockStore {

    /**
     * Weak values let a lock be collected once nobody holds it. The same id then gets a fresh
     * lock.
     */
    private val lockStorage = HashMap<String, WeakReference<ScopedReadWriteLock>>()

    fun get(lockId: String): ScopedReadWriteLock = synchronized(lockStorage) {
        // A new lock is created if none is stored or the stored one was already collected.
        lockStorage[lockId]?.get() ?: ScopedReadWriteLock(lockId, this).also { lockStorage[lockId] = WeakReference(it) }
    }

    fun releaseLock(lock: ScopedReadWriteLock) = synchronized(lockStorage) {
        // The finalizer of a collected lock may run after a newer lock for the same id was stored;
        // that newer lock stays.
        val storedLock = lockStorage[lock.id]?.get()
        if (storedLock == null || storedLock === lock) lockStorage.remove(lock.id)
    }
}
