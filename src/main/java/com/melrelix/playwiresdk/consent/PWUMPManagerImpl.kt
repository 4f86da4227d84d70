/*
 * Drives the UMP consent flow through an injected platform wrapper. requestConsent builds request
 * parameters, adding debug settings when debug is set, and optionally resets stored consent. It
 * then requests a consent info update and, only if that succeeds, loads and shows the form if
 * required. Any failure along the way reports false. showPrivacyOptionsForm reports false when the
 * dismissal listener gets an error and true otherwise.
 */
package com.melrelix.playwiresdk.consent

import android.app.Activity
import android.content.Context

import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters

class PWUMPManagerImpl(
    private val userMessagingPlatform: UserMessagingPlatformInterface = UserMessagingPlatformImpl()
) : PWUMPManager {

    override var debug: PWUMPDebug? = null

    /**
     * Splits the dismissal listener's nullable error into separate success and fail callbacks, and
     * the early return keeps success from also firing after an error.
     */
    private fun loadAndShowConsentForm(
        activity: Activity,
        success: (() -> Unit)?,
        fail: (() -> Unit)?
    ) {
        userMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { loadAndShowError ->
            if (loadAndShowError != null) {
                fail?.invoke()
                return@loadAndShowConsentFormIfRequired
            }
            success?.invoke()
        }
    }

    override fun isPrivacyOptionsRequired(context: Context): Boolean =
        userMessagingPlatform.getConsentInformation(context).privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    override fun requestConsent(activity: Activity, onComplete: ((Boolean) -> Unit)?) {
        val params = ConsentRequestParameters.Builder()
            .also { builder ->
                debug?.let {
                    builder.setConsentDebugSettings(it.debugSettings)
                }
            }
            .build()
        val consentInformation = userMessagingPlatform.getConsentInformation(activity)
        // The reset runs before the info update, so the request starts from cleared consent state;
        // comparing with true treats a null debug as no reset.
        if (debug?.reset == true) {
            consentInformation.reset()
        }

        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                loadAndShowConsentForm(
                    activity,
                    {
                        onComplete?.invoke(true)
                    },
                    {
                        onComplete?.invoke(false)
                    }
                )
            },
            {
                onComplete?.invoke(false)
            }
        )
    }

    override fun showPrivacyOptionsForm(activity: Activity, onComplete: ((Boolean) -> Unit)?) {
        userMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
            if (formError != null) {
                onComplete?.invoke(false)
                return@showPrivacyOptionsForm
            }

            onComplete?.invoke(true)
        }
    }
}
