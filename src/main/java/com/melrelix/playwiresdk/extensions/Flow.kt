/*
 * Adds a throttleFirst operator that routes each collection of the upstream through a
 * ThrottleFirstCollector.
 */
package com.melrelix.playwiresdk.extensions

import kotlin.jvm.internal.Ref
import kotlin.time.Duration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun <T> Flow<T>.throttleFirst(windowDuration: Duration): Flow<T> = flow {
    // Created per collection, so separate collectors throttle independently.
    val lastEmitTime = Ref.LongRef()
    collect(ThrottleFirstCollector(lastEmitTime, windowDuration, this))
}
