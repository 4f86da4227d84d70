package com.melrelix.playwiresdk.config

/** Parses config data. Designed to be used by the [PMConfigLoaderInterface]. */
interface PMConfigParserInterface {
    /** Parse config data.
     * @param data config JSON data
     * @param handler config parse completion block
     */
    fun parseConfigData(data: String, handler: (PMConfig?) -> Unit)
}
