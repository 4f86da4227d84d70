/*
 * Supplies the config file URL and may throw MalformedURLException when the URL cannot be formed.
 */
package com.melrelix.playwiresdk.config

import java.net.MalformedURLException
import java.net.URL

interface PMHttpDataUrlRequestBuilderInterface {
    @Throws(MalformedURLException::class)
    fun makeConfigFileURL(): URL
}
