/*
 * Registers the SDK's built-in bidders and mediators with RallavelSDK at start.
 */
package com.melrelix.playwiresdk.init

import com.melrelix.playwiresdk.headerbidding.amazon.PWAmazonAdBidder
import com.melrelix.playwiresdk.mediation.PWAppLovinAdMediator
import com.melrelix.playwiresdk.mediation.PWChartboostAdMediator
import com.melrelix.playwiresdk.mediation.PWFyberAdMediator
import com.melrelix.playwiresdk.mediation.PWInmobiAdMediator
import com.melrelix.playwiresdk.mediation.PWIronSourceAdMediator
import com.melrelix.playwiresdk.mediation.PWMetaAdMediator
import com.melrelix.playwiresdk.mediation.PWMolocoAdMediator
import com.melrelix.playwiresdk.mediation.PWPangleAdMediator
import com.melrelix.playwiresdk.mediation.PWUnityAdMediator
import com.melrelix.playwiresdk.mediation.PWVungleAdMediator

/**
 * Holds no state; registerAdNetworks only makes the register call of each built-in bidder and
 * mediator.
 */
internal class AdNetworkRegistry {
    /**
     * Makes eleven register calls in a fixed order: the single header bidder first, then ten
     * mediators in alphabetical order.
     */
    fun registerAdNetworks() {
        // Amazon is the only bidder registered here, matching the single Amazon value of
        // PWAdServerType.
        PWAmazonAdBidder.register()
        // A mediator left out of this list is not registered by this method.
        PWAppLovinAdMediator.register()
        PWChartboostAdMediator.register()
        PWFyberAdMediator.register()
        PWInmobiAdMediator.register()
        PWIronSourceAdMediator.register()
        PWMetaAdMediator.register()
        PWMolocoAdMediator.register()
        PWPangleAdMediator.register()
        PWUnityAdMediator.register()
        PWVungleAdMediator.register()
    }
}
