/*
 * How an ad slot picks among its successful bids; Priority takes the first in unit-config order.
 */
package com.melrelix.playwiresdk

enum class PWAdBidStrategyType {
    Priority
}
