/*
 * Base mediator whose hooks, initialize, start-muted and request-builder setup, do nothing unless
 * a subclass overrides them; its register is empty too.
 */
package com.melrelix.playwiresdk.mediation

import android.content.Context
import com.google.android.gms.ads.admanager.AdManagerAdRequest

open class PWAdMediator {

    open fun initialize() {
    }

    open fun setStartMuted(startMuted: Boolean, context: Context) {
    }

    open fun configureRequestBuilder(requestBuilder: AdManagerAdRequest.Builder) {
    }

    companion object {
        fun register() {
        }
    }
}
