/*
 * Flow collector that passes a value downstream only when at least windowDuration has elapsed
 * since the last value it passed, and drops every other value.
 */
package com.melrelix.playwiresdk.extensions

import kotlinx.coroutines.flow.FlowCollector

import kotlin.jvm.internal.Ref
import kotlin.time.Duration

internal class ThrottleFirstCollector<T>(
    private val lastEmitTime: Ref.LongRef,
    private val windowDuration: Duration,
    private val collector: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val currentTime = System.currentTimeMillis()
        val duration = currentTime - lastEmitTime.element
        // lastEmitTime starts at 0, so the first value passes; with a 500 ms window, values at 0,
        // 300 and 600 ms go pass, drop, pass.
        if (duration >= windowDuration.inWholeMilliseconds) {
            lastEmitTime.element = currentTime
            collector.emit(value)
        }
    }
}
