/*
 * Abstraction for a flow that emits a tick at a fixed interval.
 */
package com.melrelix.playwiresdk.misc

import kotlinx.coroutines.flow.Flow
import kotlin.time.Duration

interface Scheduler {
    fun schedule(interval: Duration): Flow<Unit>
}
