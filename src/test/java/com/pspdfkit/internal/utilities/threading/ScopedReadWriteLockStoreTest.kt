/*
 * Checks that the store releases an id's lock only when the released lock is the one it holds for
 * that id.
 */
package com.pspdfkit.internal.utilities.threading

import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class ScopedReadWriteLockStoreTest {
    @Test
    fun releasingAnOlderLockKeepsTheNewerOneForItsId() {
        val store = ScopedReadWriteLockStore()
        val stored = store.get("page-1")
        // What a collected lock's finalizer does once a newer lock holds the same id.
        store.releaseLock(ScopedReadWriteLock("page-1", store))
        assertSame(stored, store.get("page-1"))

        store.releaseLock(stored)
        // Once the held lock is released, the same id yields a new lock.
        assertNotSame(stored, store.get("page-1"))
    }
}
