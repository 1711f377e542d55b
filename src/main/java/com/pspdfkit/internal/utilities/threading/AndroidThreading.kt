package com.pspdfkit.internal.utilities.threading

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

internal class AndroidThreading : Threading {

    /**
     * The main scheduler that is used for background operations.
     */
    private val computationScheduler: PriorityScheduler = getNewPriorityScheduler(
        "pspdfkit-computation",
        Runtime.getRuntime().availableProcessors()
    )

    /**
     * Each call builds a new, separate scheduler. Only computationScheduler backs the background
     * schedulers.
     */
    override fun getNewPriorityScheduler(threadName: String, maxConcurrency: Int): PriorityScheduler = PriorityScheduler(threadName, maxConcurrency)

    /**
     * Priority 5 is the default for callers that give none. It goes to the one shared computation
     * scheduler.
     */
    override fun getBackgroundScheduler(): Scheduler = getBackgroundScheduler(5)

    override fun getBackgroundScheduler(priority: Int): Scheduler = computationScheduler.priority(priority)

    /**
     * Returns an "unlimited" IO scheduler.
     *
     * @param priority not used.
     * @return the IO scheduler.
     */
    override fun getIoScheduler(priority: Int): Scheduler = Schedulers.io()
}
