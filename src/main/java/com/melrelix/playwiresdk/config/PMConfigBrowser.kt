/*
 * Finds the first unit with a given name in the loaded global config. It returns null if there is
 * no config, no units or no match.
 */
package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.init.RallavelMobileAds

internal object PMConfigBrowser {

    internal fun unitWithName(name: String): PMConfigUnit? {
        return RallavelMobileAds.config?.units?.firstOrNull { it.name == name }
    }
}
