/*
 * Callback source of raw config JSON, where a null string means failure and the flag marks
 * retriable failures.
 */
package com.melrelix.playwiresdk.config

interface PWDataLoaderInterface {
    fun loadConfigData(handler: (jsonString: String?, headers: Map<String, List<String>>?, retriable: Boolean) -> Unit)
}
