/*
 * Provides a process-wide coroutine scope on the default dispatcher, and a launch helper for it.
 */
package com.melrelix.playwiresdk

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Because of the supervisor job, a failing child coroutine does not cancel its siblings or the
 * scope.
 */
val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

/**
 * Forwards to scope.launch with the same defaults.
 */
fun launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job = scope.launch(context, start, block = block)
