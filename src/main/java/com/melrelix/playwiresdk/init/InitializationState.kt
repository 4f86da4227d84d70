/*
 * Lists the stages that SDK initialization can be in.
 */
package com.melrelix.playwiresdk.init

internal enum class InitializationState {
    IDLE, INITIALIZING, READY, FAILED
}
