/*
 * AppLovin mediator: start-muted sets the muted flag in the AppLovin SDK settings for the context,
 * and register hands RallavelSDK a lambda creating this mediator.
 */
package com.melrelix.playwiresdk.mediation

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.melrelix.playwiresdk.RallavelSDK

class PWAppLovinAdMediator : PWAdMediator() {

    override fun setStartMuted(startMuted: Boolean, context: Context) {
        AppLovinSdk.getInstance(context).settings.isMuted = startMuted
    }

    companion object {
        fun register() {
            RallavelSDK.setMediatorClassForMediatorType { PWAppLovinAdMediator() }
        }
    }
}
