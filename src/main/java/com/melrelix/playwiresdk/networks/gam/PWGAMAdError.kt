/*
 * Converts a Google Mobile Ads AdError into the SDK's PWAdError. Load errors and display errors
 * use separate code tables, because the same raw number maps differently in each. The raw code,
 * message, domain and any cause are kept in a details map.
 */
package com.melrelix.playwiresdk.networks.gam

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.melrelix.playwiresdk.ads.PWAdError
import com.melrelix.playwiresdk.ads.PWAdErrorCode
import com.melrelix.playwiresdk.ads.PWAdNetworkType

// Maps the raw GAM full screen content error codes.
private fun mapGAMDisplayErrorCode(code: Int): PWAdErrorCode {
    return when (code) {
        0 -> PWAdErrorCode.INTERNAL_ERROR
        1 -> PWAdErrorCode.DISPLAY_ERROR
        2 -> PWAdErrorCode.DISPLAY_ERROR
        3 -> PWAdErrorCode.DISPLAY_ERROR
        4 -> PWAdErrorCode.MEDIATION_ERROR
        else -> PWAdErrorCode.UNKNOWN
    }
}

// Maps the raw GAM load error codes.
private fun mapGAMLoadErrorCode(code: Int): PWAdErrorCode {
    return when (code) {
        0 -> PWAdErrorCode.INTERNAL_ERROR
        1 -> PWAdErrorCode.INVALID_REQUEST
        2 -> PWAdErrorCode.NETWORK_ERROR
        3 -> PWAdErrorCode.NO_FILL
        8 -> PWAdErrorCode.INVALID_REQUEST
        9 -> PWAdErrorCode.NO_FILL
        10 -> PWAdErrorCode.INVALID_REQUEST
        11 -> PWAdErrorCode.INVALID_REQUEST
        else -> PWAdErrorCode.UNKNOWN
    }
}

internal fun AdError.toPWAdError(): PWAdError {
    // A LoadAdError uses the load table and any other AdError uses the display table. So code 2
    // becomes NETWORK_ERROR on load but DISPLAY_ERROR on show, and an unlisted code such as 5
    // becomes UNKNOWN.
    val pwAdErrorCode = if (this is LoadAdError) {
        mapGAMLoadErrorCode(code)
    } else {
        mapGAMDisplayErrorCode(code)
    }

    val errorDetails: MutableMap<String, Any> = mutableMapOf(
        "network" to PWAdNetworkType.GAM.serverName,
        "errorCode" to code,
        "errorMessage" to message,
        "errorDomain" to domain
    )
    // The cause's fields are added only when a cause exists, so the map holds either four or six
    // entries.
    this.cause?.let {
        errorDetails["underlyingErrorMessage"] = it.message
        errorDetails["underlyingErrorCode"] = it.code
    }
    return PWAdError(pwAdErrorCode, errorDetails)
}
