/*
 * Holds the event names and payload keys used to report an Amazon bid request's success or
 * failure, with its duration, response or error, and timestamp.
 */
package com.melrelix.playwiresdk.headerbidding.amazon

internal object PWAmazonConstants {

    const val EVT_AMAZON_REQUEST_SUCCESS = "amazonRequestSuccess"
    const val EVT_AMAZON_REQUEST_SUCCESS_DURATION = "duration"
    const val EVT_AMAZON_REQUEST_SUCCESS_RESPONSE = "response"
    const val EVT_AMAZON_REQUEST_SUCCESS_TIMESTAMP = "timestamp"

    const val EVT_AMAZON_REQUEST_FAIL = "amazonRequestFail"
    /**
     * Failure events reuse the success keys for duration and timestamp.
     */
    const val EVT_AMAZON_REQUEST_FAIL_DURATION = EVT_AMAZON_REQUEST_SUCCESS_DURATION
    const val EVT_AMAZON_REQUEST_FAIL_ERROR = "error"
    const val EVT_AMAZON_REQUEST_FAIL_TIMESTAMP = EVT_AMAZON_REQUEST_SUCCESS_TIMESTAMP
}
