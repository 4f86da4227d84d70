/*
 * Contract for a delayed one-shot task; the Timer-based implementation treats interval as
 * milliseconds.
 */
package com.melrelix.playwiresdk.config

interface PMTaskSchedulerInterface {
    fun scheduleTask(interval: Long, task: () -> Unit)
}
