/*
 * Async config fetch: the handler gets the text or null, plus a retry hint.
 */
package com.melrelix.playwiresdk.config

interface PMDataLoaderInterface {
    fun loadConfigData(handler: (String?, Boolean) -> Unit)
}
