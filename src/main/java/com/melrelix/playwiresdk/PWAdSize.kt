/*
 * Pairs a width and a height; toString renders width 320 and height 50 as 320x50.
 */
package com.melrelix.playwiresdk

@ConsistentCopyVisibility
data class PWAdSize internal constructor(val width: Int, val height: Int) {
    override fun toString(): String = "${width}x$height"
}
