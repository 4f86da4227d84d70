package com.melrelix.playwiresdk.config

/** Downloads and parses config data. */
interface PMConfigLoaderInterface {
    /** Download and parse config data.
     * @param handler config download and parse completion block
     */
    fun loadConfig(handler: (PMConfig?) -> Unit)
}
