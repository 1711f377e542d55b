/*
 * Wraps one fixed-size thread pool in RxJava schedulers, one per priority, cached in a map. Work
 * sent through a priority's scheduler is wrapped in a PriorityTask that carries that priority and
 * a submission number shared across all priorities. The executor's priority queue orders waiting
 * tasks by these two values. Threads are daemons, numbered from 1, and end after ten idle seconds.
 */
package com.pspdfkit.internal.utilities.threading

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Runs work on at most [maxConcurrency] threads named after [threadName]. Waiting work starts by
 * priority, highest first, and in submission order within one priority.
 */
internal class PriorityScheduler(private val threadName: String, maxConcurrency: Int) {
    private val threadCount = AtomicInteger()
    private val sequence = AtomicLong()
    private val schedulers = HashMap<Int, Scheduler>()

    /**
     * The queue is unbounded, so the pool never grows beyond maxConcurrency threads. A task
     * submitted while fewer threads exist gets a new thread and skips the ordering.
     */
    private val executor = ThreadPoolExecutor(
        maxConcurrency, maxConcurrency, 10, TimeUnit.SECONDS, PriorityBlockingQueue<Runnable>()
    ) { runnable -> Thread(runnable, "$threadName-${threadCount.incrementAndGet()}").apply { isDaemon = true } }
        .apply { allowCoreThreadTimeOut(true) }

    /** A scheduler whose work is queued with [priority]. */
    fun priority(priority: Int): Scheduler = synchronized(schedulers) {
        schedulers.getOrPut(priority) {
            // The sequence number is taken at submission, so tasks of equal priority run first in,
            // first out.
            Schedulers.from(Executor { executor.execute(PriorityTask(it, priority, sequence.getAndIncrement())) })
        }
    }

    private class PriorityTask(
        private val runnable: Runnable,
        private val priority: Int,
        private val sequence: Long
    ) : Runnable, Comparable<PriorityTask> {
        override fun run() = runnable.run()

        /**
         * Higher priority sorts first, so priority 5 runs before priority 1, and two tasks of
         * priority 5 run in sequence order.
         */
        override fun compareTo(other: PriorityTask): Int =
            if (priority != other.priority) other.priority.compareTo(priority) else sequence.compareTo(other.sequence)
    }
}
