package com.melrelix.playwiresdk.ads

/**
 *  Data class for passing out revenue data associated with every ad.
 */
data class PWAdRevenue(val network : String?, val value : Double, val currency : String)
