/*
 * The default UserMessagingPlatformInterface: forwards each call to UserMessagingPlatform.
 */
package com.melrelix.playwiresdk.consent

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

/**
 * Holds no state; every method passes its arguments unchanged to the static UserMessagingPlatform
 * call of the same name and returns its result.
 */
internal class UserMessagingPlatformImpl : UserMessagingPlatformInterface {
    override fun getConsentInformation(context: Context): ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    /**
     * A form is shown only when consent is required; the listener then gets the dismissal, with a
     * FormError if loading or showing failed.
     */
    override fun loadAndShowConsentFormIfRequired(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) = UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, onConsentFormDismissedListener)

    /**
     * Opens the privacy options form so the user can change an earlier choice; the outcome arrives
     * through the listener.
     */
    override fun showPrivacyOptionsForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) = UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener)
}
