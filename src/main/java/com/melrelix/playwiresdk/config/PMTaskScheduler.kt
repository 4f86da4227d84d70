/*
 * Runs a task once after a delay on a new Timer thread, then cancels that timer so its thread
 * ends.
 */
package com.melrelix.playwiresdk.config

import java.util.Timer
import java.util.TimerTask

class PMTaskScheduler : PMTaskSchedulerInterface {
    private var timer: Timer? = null

    override fun scheduleTask(interval: Long, task: () -> Unit) {
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                timer?.cancel()
                timer = null
                task()
            }
        }, interval);
    }
}
