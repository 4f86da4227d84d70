/*
 * Exposes the app's lifecycle changes as a flow of AppLifecycleState values.
 */
package com.melrelix.playwiresdk.misc

import kotlinx.coroutines.flow.Flow

interface AppLifecycleMonitor {
    val state: Flow<AppLifecycleState>
}
