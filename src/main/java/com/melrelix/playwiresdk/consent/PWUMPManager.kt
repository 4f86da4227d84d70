/*
 * Declares the consent operations the SDK exposes: checking whether privacy options are required,
 * running the consent request flow and opening the privacy options form, plus an optional debug
 * configuration.
 */
package com.melrelix.playwiresdk.consent

import android.app.Activity
import android.content.Context

interface PWUMPManager {

    /**
     * In PWUMPManagerImpl, null means no debug settings are passed and no reset happens.
     */
    var debug: PWUMPDebug?

    fun isPrivacyOptionsRequired(context: Context): Boolean

    /**
     * Request consent from user.
     * Load and show Consent Form as part of the consent process
     *
     * @param onComplete result of the consent process:
     * true if the consent process was successful without issues, regardless of consent status;
     * false otherwise
     */
    fun requestConsent(activity: Activity, onComplete: ((Boolean) -> Unit)?)

    /**
     * Launch privacy options form
     *
     * @param onComplete result of the consent process, with same meaning as requestConsent
     */
    fun showPrivacyOptionsForm(activity: Activity, onComplete: ((Boolean) -> Unit)?)
}
