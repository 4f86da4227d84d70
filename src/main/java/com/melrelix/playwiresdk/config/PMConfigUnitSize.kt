/*
 * Width and height pair, with shared zero and 320 by 50 instances.
 */
package com.melrelix.playwiresdk.config

data class PMConfigUnitSize(val width: Int, val height: Int) {
    companion object Default {
        val zero = PMConfigUnitSize(0, 0)
        val _320x50 = PMConfigUnitSize(320, 50)
    }
}
