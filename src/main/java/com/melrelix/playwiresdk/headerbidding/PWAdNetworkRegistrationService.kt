/*
 * Gives one internal entry point per ad network, each calling that network's register hook, and
 * sets up a bidder network for a server config. Setup runs only when the SDK reports a bidder for
 * the config's server type. Only the Amazon type leads to any network configuration.
 */
package com.melrelix.playwiresdk.headerbidding

import android.content.Context
import com.melrelix.playwiresdk.PWAdServerConfig
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.RallavelSDK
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

internal object PWAdNetworkRegistrationService {

    internal fun registerAmazon() = PWAmazonAdBidder.register()
    internal fun registerAppLovin() = PWAppLovinAdMediator.register()
    internal fun registerChartboost() = PWChartboostAdMediator.register()
    internal fun registerFyber() = PWFyberAdMediator.register()
    internal fun registerInmobi() = PWInmobiAdMediator.register()
    internal fun registerIronSource() = PWIronSourceAdMediator.register()
    internal fun registerMeta() = PWMetaAdMediator.register()
    internal fun registerMoloco() = PWMolocoAdMediator.register()
    internal fun registerPangle() = PWPangleAdMediator.register()
    internal fun registerUnity() = PWUnityAdMediator.register()
    internal fun registerVungle() = PWVungleAdMediator.register()

    /**
     * For example, an Amazon config with a bidder present reaches configureNetwork, while the same
     * config without a bidder returns at the first check.
     */
    internal fun registerBidderNetwork(context: Context, serverConfig: PWAdServerConfig) {
        when {
            // Returns early, configuring nothing, when the SDK has no bidder for this server type.
            !RallavelSDK.hasBidderForServerType(serverConfig.serverType) -> return
            else -> {}
        }

        // Any server type other than Amazon falls through this when with no action.
        when(serverConfig.serverType) {
            PWAdServerType.Amazon -> PWAmazonAdBidder.configureNetwork(context, serverConfig)
        }
    }
}
