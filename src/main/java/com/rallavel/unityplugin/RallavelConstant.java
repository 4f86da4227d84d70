/*
 * Holds the event names the plugin sends to Unity, grouped into banner, app-open, interstitial,
 * rewarded and SDK-level events. The ad managers pass one of these with their ad unit id, and
 * sometimes an error map, to RallavelUnityMessageBuilder.build, and the result goes to
 * RallavelUnityPlugin.sendMessage.
 */
package com.rallavel.unityplugin;

@SuppressWarnings("WeakerAccess")
class RallavelConstant {

    /**
     * The private constructor prevents instances; the class only groups static strings.
     */
    private RallavelConstant() {
    }

    /**
     * The string value, not the Java field name, is what goes into each message, so editing a
     * value changes what Unity receives.
     */
    final static String Banner_Clicked_Event = "PW_OnBannerAdClickedEvent";
    final static String Banner_Closed_Event = "PW_OnBannerAdClosedEvent";
    final static String Banner_FailedToLoad_Event = "PW_OnBannerAdFailedToLoadEvent";
    /**
     * Unlike the other banner names, this value has no Ad after Banner, so it cannot be derived
     * from the pattern of its siblings.
     */
    final static String Banner_Loaded_Event = "PW_OnBannerLoadedEvent";
    final static String Banner_Opened_Event = "PW_OnBannerAdOpenedEvent";
    final static String Banner_RecordedImpression_Event = "PW_OnBannerAdRecordedImpressionEvent";
    final static String AppOpenAd_Clicked_Event = "PW_OnAppOpenAdClickedEvent";
    final static String AppOpenAd_Closed_Event = "PW_OnAppOpenAdClosedEvent";
    final static String AppOpenAd_FailedToLoad_Event = "PW_OnAppOpenAdFailedToLoadEvent";
    final static String AppOpenAd_FailedToOpen_Event = "PW_OnAppOpenAdFailedToOpenEvent";
    final static String AppOpenAd_Loaded_Event = "PW_OnAppOpenAdLoadedEvent";
    final static String AppOpenAd_Opened_Event = "PW_OnAppOpenAdOpenedEvent";
    final static String AppOpenAd_RecordedImpression_Event = "PW_OnAppOpenAdRecordedImpressionEvent";
    final static String Interstitial_Clicked_Event = "PW_OnInterstitialAdClickedEvent";
    final static String Interstitial_Closed_Event = "PW_OnInterstitialAdClosedEvent";
    final static String Interstitial_FailedToLoad_Event = "PW_OnInterstitialAdFailedToLoadEvent";
    final static String Interstitial_FailedToOpen_Event = "PW_OnInterstitialAdFailedToOpenEvent";
    final static String Interstitial_Loaded_Event = "PW_OnInterstitialAdLoadedEvent";
    final static String Interstitial_Opened_Event = "PW_OnInterstitialAdOpenedEvent";
    final static String Interstitial_RecordedImpression_Event = "PW_OnInterstitialAdRecordedImpressionEvent";
    final static String Rewarded_Clicked_Event = "PW_OnRewardedAdClickedEvent";
    final static String Rewarded_Closed_Event = "PW_OnRewardedAdClosedEvent";
    /**
     * Only the rewarded group has an earned event; the app-open manager ignores its reward
     * callback.
     */
    final static String Rewarded_Earned_Event = "PW_OnRewardedAdEarnedEvent";
    final static String Rewarded_FailedToLoad_Event = "PW_OnRewardedAdFailedToLoadEvent";
    final static String Rewarded_FailedToOpen_Event = "PW_OnRewardedAdFailedToOpenEvent";
    final static String Rewarded_Loaded_Event = "PW_OnRewardedAdLoadedEvent";
    final static String Rewarded_Opened_Event = "PW_OnRewardedAdOpenedEvent";
    final static String Rewarded_RecordedImpression_Event = "PW_OnRewardedAdRecordedImpressionEvent";
    /**
     * These last three names cover SDK initialization, SDK start and the privacy options form
     * rather than any one ad format.
     */
    final static String SDK_Initialization_Event = "PW_OnSDKInitializedEvent";
    final static String SDK_Start_Event = "PW_OnSDKStartEvent";
    final static String SDK_PrivacyOptionsForm_Event = "PW_OnPrivacyOptionsFormEvent";
}
