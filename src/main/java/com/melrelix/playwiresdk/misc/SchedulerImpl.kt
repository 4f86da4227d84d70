/*
 * Produces an endless Unit tick flow that runs on the given dispatcher, which defaults to
 * Dispatchers.Default.
 */
package com.melrelix.playwiresdk.misc

import kotlin.coroutines.coroutineContext
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive

class SchedulerImpl(
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) : Scheduler {
    override fun schedule(interval: Duration): Flow<Unit> = flow {
        if (!coroutineContext.isActive) return@flow
        // skip first tick
        delay(interval)
        while (true) {
            // Exits the loop once the collector's coroutine is cancelled.
            if (!coroutineContext.isActive) break
            emit(Unit)
            if (!coroutineContext.isActive) break
            delay(interval)
        }
    }.flowOn(dispatcher)
}
