/*
 * Fyber mediator: start-muted calls InneractiveAdManager.setMuteVideo, not using the context, and
 * register hands RallavelSDK a lambda creating this mediator.
 */
package com.melrelix.playwiresdk.mediation

import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.melrelix.playwiresdk.RallavelSDK

class PWFyberAdMediator : PWAdMediator() {

    override fun setStartMuted(startMuted: Boolean, context: Context) {
        InneractiveAdManager.setMuteVideo(startMuted)
    }

    companion object {
        fun register() {
            RallavelSDK.setMediatorClassForMediatorType { PWFyberAdMediator() }
        }
    }
}
