/*
 * Declares RxJava schedulers for background or IO work by priority, and named priority schedulers
 * with a concurrency cap.
 */
package com.pspdfkit.internal.utilities.threading

import io.reactivex.rxjava3.core.Scheduler

internal interface Threading {
    fun getBackgroundScheduler(): Scheduler
    fun getBackgroundScheduler(priority: Int): Scheduler
    fun getIoScheduler(priority: Int): Scheduler
    fun getNewPriorityScheduler(threadName: String, maxConcurrency: Int): PriorityScheduler
}
