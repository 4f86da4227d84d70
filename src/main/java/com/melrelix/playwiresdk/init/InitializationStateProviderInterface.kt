/*
 * Lets callers read the current initialization stage without changing it.
 */
package com.melrelix.playwiresdk.init

interface InitializationStateProviderInterface {
    fun getInitializationState(): InitializationState
}
