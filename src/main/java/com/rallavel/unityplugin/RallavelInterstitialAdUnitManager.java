/*
 * Manages one interstitial ad unit for Unity. loadInterstitial builds a fresh ad object with the
 * stored targeting and starts loading it, and showInterstitial displays it once it is loaded. A
 * shared listener turns each ad callback into a JSON event sent through
 * RallavelUnityPlugin.sendMessage. The isUsed flag and the interstitial field are shared by the
 * listener and the load and show paths. isUsed is cleared on each load and set when the ad shows,
 * is dismissed or fails to show, so isInterstitialReady reports only a loaded ad that has not yet
 * been consumed.
 */
package com.rallavel.unityplugin;

import android.app.Activity;

import com.melrelix.playwiresdk.ads.PWAdError;
import com.melrelix.playwiresdk.ads.PWLoadParams;
import com.melrelix.playwiresdk.ads.PWTargeting;
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAd;
import com.melrelix.playwiresdk.ads.fullscreen.interstitial.PWInterstitial;

import java.util.HashMap;
import java.util.Map;

public class RallavelInterstitialAdUnitManager {
    private final String adUnitId;
    /**
     * Set once the current ad has shown, been dismissed or failed to show; only a new
     * loadInterstitial call resets it.
     */
    private boolean isUsed;
    private PWInterstitial interstitial;
    private PWTargeting targeting;
    /**
     * One listener instance is passed to every interstitial this manager creates, so callbacks
     * read the manager's fields rather than the ad argument they receive.
     */
    private final PWFullScreenAd.Listener interstitialListener = new PWFullScreenAd.Listener() {

        @Override
        public void onFullScreenAdClick(PWFullScreenAd ad) {
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Interstitial_Clicked_Event, adUnitId));
        }

        @Override
        public void onFullScreenAdDismissedFullScreenContent(PWFullScreenAd ad) {
            isUsed = true;
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Interstitial_Closed_Event, adUnitId));
        }

        @Override
        public void onFullScreenAdFailedToLoad(PWFullScreenAd ad, PWAdError e) {
            HashMap<String, String> parametersToSend = new HashMap<>();
            // The error code is sent as the decimal string of its raw value, and the code, name
            // and message keys become the encoded parameters of the event.
            parametersToSend.put("code", String.valueOf(e.getCode().getRawValue()));
            parametersToSend.put("name", e.getName());
            parametersToSend.put("message", e.getMessage());
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Interstitial_FailedToLoad_Event, adUnitId, parametersToSend));
        }

        @Override
        public void onFullScreenAdFailedToShowFullScreenContent(PWFullScreenAd ad, PWAdError e) {
            HashMap<String, String> parametersToSend = new HashMap<>();
            parametersToSend.put("code", String.valueOf(e.getCode().getRawValue()));
            parametersToSend.put("name", e.getName());
            parametersToSend.put("message", e.getMessage());
            // A failed show also counts as used, so isInterstitialReady stays false until the next
            // load.
            isUsed = true;
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Interstitial_FailedToOpen_Event, adUnitId, parametersToSend));
        }

        @Override
        public void onFullScreenAdImpression(PWFullScreenAd ad) {
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Interstitial_RecordedImpression_Event, adUnitId));
        }

        @Override
        public void onFullScreenAdLoaded(PWFullScreenAd ad) {
            // Checks the ad currently held in the field, so the loaded event goes out only when
            // that ad reports it is loaded.
            if (isInterstitialLoaded()) {
                RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Interstitial_Loaded_Event, adUnitId));
            }
        }

        // Interstitials send no reward event, so this callback does nothing.
        @Override
        public void onFullScreenAdReward(PWFullScreenAd ad, String rewardType, int rewardAmount) {

        }

        @Override
        public void onFullScreenAdShowedFullScreenContent(PWFullScreenAd ad) {
            isUsed = true;
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Interstitial_Opened_Event, adUnitId));
        }
    };

    RallavelInterstitialAdUnitManager(String adUnitId) {
        this.adUnitId = adUnitId;
        this.isUsed = false;
    }

    private boolean isInterstitialLoaded() {
        if (interstitial == null) {
            return false;
        } else {
            return interstitial.isLoaded();
        }
    }

    /**
     * Ready means loaded and not yet consumed: after a load and a show this returns false even if
     * isLoaded is still true, and it can turn true again only after another loadInterstitial.
     */
    boolean isInterstitialReady() {
        return isInterstitialLoaded() && !isUsed;
    }

    public void loadInterstitial(Map<String, String> targetingParameters) {
        RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clear used state to allow user to reload Interstitial even if it was used once
                isUsed = false;
                // The previous ad is dropped and replaced with a new one bound to the current
                // activity and the shared listener.
                interstitial = null;
                Activity activity = RallavelUnityActivityHelper.getActivity();
                interstitial = new PWInterstitial(activity, adUnitId, interstitialListener);

                // Since we create a new Interstitial we have to reapply targetings
                if (targeting != null) {
                    // Stored targeting from setTargeting is copied onto each new ad; when none has
                    // been set, the new ad's targeting is cleared instead.
                    interstitial.getTargeting().add(targeting);
                } else {
                    interstitial.getTargeting().clear();
                }

                // Per-call targeting is passed through PWLoadParams on top of the stored
                // targeting, and a null map loads with no extra parameters.
                if (targetingParameters == null) {
                    interstitial.load();
                } else {
                    PWLoadParams loadParams = new PWLoadParams().withTargeting(targetingParameters);
                    interstitial.load(loadParams);
                }
            }
        });
    }

    public void setTargeting(Map<String, String> targetingParameters) {
        // Each call builds a new PWTargeting, replacing earlier values rather than merging with
        // them. It takes effect on the next loadInterstitial, not on an ad that is already loaded.
        this.targeting = new PWTargeting().add(targetingParameters);
    }

    public void showInterstitial() {
        RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the loaded state is checked here, not isUsed; if no load has run yet, the
                // call does nothing.
                if (isInterstitialLoaded()) {
                    interstitial.show();
                }
            }
        });
    }
}
