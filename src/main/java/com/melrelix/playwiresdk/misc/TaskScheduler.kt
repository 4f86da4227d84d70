/*
 * Runs one delayed task on a java.util.Timer, and each scheduleTask call cancels the pending task
 * first.
 */
package com.melrelix.playwiresdk.misc

import java.util.Timer
import kotlin.concurrent.schedule

class TaskScheduler {

    private var timer: Timer? = null
    internal var isTaskScheduled: Boolean = false

    /**
     * Cancels the timer even after its task has run, so its thread ends, and even when a task
     * still running has already cleared the flag.
     */
    private fun cancelTask() {
        if (timer != null) {
            timer?.cancel()
            timer = null
            isTaskScheduled = false
        }
    }

    fun scheduleTask(interval: Long, task: () -> Unit) {
        cancelTask()
        timer = Timer().apply {
            schedule(interval) {
                task()
                // Reset on the timer thread after the task has finished.
                isTaskScheduled = false
            }
        }
        isTaskScheduled = true
    }
}
