/*
 * Lists the stages that SDK initialization can be in.
 */
package com.melrelix.playwiresdk.init

enum class InitializationState {
    IDLE, INITIALIZING, READY, FAILED
}
