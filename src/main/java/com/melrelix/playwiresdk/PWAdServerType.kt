/*
 * The header-bidding ad servers the SDK can hold a bidder for.
 */
package com.melrelix.playwiresdk

enum class PWAdServerType {
    Amazon
}
