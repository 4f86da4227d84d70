/*
 * Converts an AppLovin MAX error into the SDK's PWAdError. The numeric MAX code is grouped into a
 * PWAdErrorCode category, while the raw code, message and any mediated-network details are kept in
 * a details map for reporting.
 */
package com.melrelix.playwiresdk.networks.applovin

import com.applovin.mediation.MaxError
import com.melrelix.playwiresdk.ads.PWAdError
import com.melrelix.playwiresdk.ads.PWAdErrorCode
import com.melrelix.playwiresdk.ads.PWAdNetworkType

// Maps AppLovin MAX error codes to the SDK's error codes.
private fun mapMaxErrorCode(
    code: Int
): PWAdErrorCode {
    // Several codes share one category, and any code not listed here falls through to UNKNOWN.
    return when (code) {
        -5001,
        204 -> PWAdErrorCode.NO_FILL

        -1001 -> PWAdErrorCode.TIMEOUT

        -1009,
        -1000 -> PWAdErrorCode.NETWORK_ERROR

        -5205,
        -4205,
        -25,
        -24,
        -23 -> PWAdErrorCode.DISPLAY_ERROR

        -5603,
        -5201 -> PWAdErrorCode.INVALID_REQUEST

        -5209 -> PWAdErrorCode.INTERNAL_ERROR

        else -> PWAdErrorCode.UNKNOWN
    }
}

fun MaxError.toPWAdError(): PWAdError {
    val errorCode = mapMaxErrorCode(code)

    val details = mutableMapOf<String, Any>()
    details["network"] = PWAdNetworkType.APP_LOVIN.serverName
    details["errorCode"] = code
    details["errorMessage"] = message

    // A zero mediated code counts as absent, so the key is added only for nonzero values; the
    // mediated message is likewise skipped when null or empty.
    val mediatedCode = mediatedNetworkErrorCode.takeIf { it != 0 }
    if (mediatedCode != null) {
        details["mediatedNetworkErrorCode"] = mediatedCode
    }

    mediatedNetworkErrorMessage?.takeIf { it.isNotEmpty() }?.let {
        details["mediatedNetworkErrorMessage"] = it
    }

    return PWAdError(errorCode, details)
}
