/*
 * Meta mediator keeping every base no-op; register hands RallavelSDK a lambda creating it.
 */
package com.melrelix.playwiresdk.mediation

import com.melrelix.playwiresdk.RallavelSDK

class PWMetaAdMediator : PWAdMediator() {

    companion object {
        fun register() {
            RallavelSDK.setMediatorClassForMediatorType { PWMetaAdMediator() }
        }
    }
}
