/*
 * Counts outstanding tasks through enter and leave, and runs the callback given to notify once the
 * count reaches zero or below.
 */
package com.melrelix.playwiresdk.misc

class PMDispatchGroup {

    private var count = 0
    private var runnable: (() -> Unit)? = null

    @Synchronized
    fun enter() {
        count++
    }

    @Synchronized
    fun leave() {
        count--
        notifyGroup()
    }

    @Synchronized
    fun notify(r: () -> Unit) {
        this.runnable = r
        notifyGroup()
    }

    private fun notifyGroup() {
        if (runnable != null && count <= 0) {
            runnable?.invoke()
        }
    }
}
