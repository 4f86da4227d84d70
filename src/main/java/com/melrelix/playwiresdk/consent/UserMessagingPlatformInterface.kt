/*
 * Puts the UMP entry points the consent manager needs behind an interface, so PWUMPManagerImpl
 * takes them through its constructor and its default UserMessagingPlatformImpl can be replaced.
 */
package com.melrelix.playwiresdk.consent

import android.app.Activity
import android.content.Context

import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation

interface UserMessagingPlatformInterface {

    /**
     * PWUMPManagerImpl reads the privacy options requirement status from the returned object and
     * also starts the consent info update and reset through it.
     */
    fun getConsentInformation(context: Context): ConsentInformation

    /**
     * Loads and shows a consent form if the consent status requires it.
     *
     * @param onConsentFormDismissedListener The listener to be notified when the consent form is dismissed.
     */
    fun loadAndShowConsentFormIfRequired(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    )


    /**
     * Shows a consent form if the privacy options form is required.
     *
     * @param onConsentFormDismissedListener The listener to be notified when the consent form is dismissed.
     */
    fun showPrivacyOptionsForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    )
}
