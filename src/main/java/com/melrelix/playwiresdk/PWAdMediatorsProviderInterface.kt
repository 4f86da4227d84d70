/*
 * Declares how an implementer receives a factory for new mediators and adjusts an
 * AdManagerAdRequest.Builder before the request it produces is built.
 */
package com.melrelix.playwiresdk

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melrelix.playwiresdk.mediation.PWAdMediator

interface PWAdMediatorsProviderInterface {
    /**
     * Sets the factory that creates the mediator.
     */
    fun setMediatorClassForMediatorType(factory: () -> PWAdMediator)
    /**
     * Configures the Google Mobile Ads request builder.
     */
    fun configureRequestBuilder(requestBuilder: AdManagerAdRequest.Builder)
}
