/*
 * Manages one rewarded ad unit for Unity. loadRewarded creates a new rewarded ad with the stored
 * targeting and loads it, and showRewarded displays it once it is loaded. A single listener
 * forwards every ad callback to Unity as a JSON event via RallavelUnityPlugin.sendMessage,
 * including the reward the user earned. The rewardedAd field and the isUsed flag are shared across
 * these paths. isUsed is cleared by each load and set when the ad opens, closes or fails to open,
 * so isRewardedReady reports a loaded ad that has not been consumed yet.
 */
package com.rallavel.unityplugin;

import android.app.Activity;

import com.melrelix.playwiresdk.ads.PWAdError;
import com.melrelix.playwiresdk.ads.PWLoadParams;
import com.melrelix.playwiresdk.ads.PWTargeting;
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAd;
import com.melrelix.playwiresdk.ads.fullscreen.rewarded.PWRewarded;

import java.util.HashMap;
import java.util.Map;

public class RallavelRewardedAdUnitManager {
    private final String adUnitId;
    /**
     * True after the current rewarded ad has opened, closed or failed to open; reset only inside
     * loadRewarded.
     */
    private boolean isUsed;
    private PWRewarded rewardedAd;
    private PWTargeting targeting;
    /**
     * Shared by every PWRewarded this manager creates, so callbacks use the manager's current
     * fields, not the ad argument.
     */
    private final PWFullScreenAd.Listener rewardedListener = new PWFullScreenAd.Listener() {

        @Override
        public void onFullScreenAdClick(PWFullScreenAd ad) {
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Rewarded_Clicked_Event, adUnitId));
        }

        @Override
        public void onFullScreenAdDismissedFullScreenContent(PWFullScreenAd ad) {
            isUsed = true;
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Rewarded_Closed_Event, adUnitId));
        }

        @Override
        public void onFullScreenAdFailedToLoad(PWFullScreenAd ad, PWAdError e) {
            HashMap<String, String> parametersToSend = new HashMap<>();
            // The error is flattened into code, name and message strings, with the code taken as
            // the decimal text of its raw value.
            parametersToSend.put("code", String.valueOf(e.getCode().getRawValue()));
            parametersToSend.put("name", e.getName());
            parametersToSend.put("message", e.getMessage());
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Rewarded_FailedToLoad_Event, adUnitId, parametersToSend));
        }

        @Override
        public void onFullScreenAdFailedToShowFullScreenContent(PWFullScreenAd ad, PWAdError e) {
            HashMap<String, String> parametersToSend = new HashMap<>();
            parametersToSend.put("code", String.valueOf(e.getCode().getRawValue()));
            parametersToSend.put("name", e.getName());
            parametersToSend.put("message", e.getMessage());
            // A failed attempt to open also marks the ad as used, keeping isRewardedReady false
            // until a reload.
            isUsed = true;
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Rewarded_FailedToOpen_Event, adUnitId, parametersToSend));
        }

        @Override
        public void onFullScreenAdImpression(PWFullScreenAd ad) {
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Rewarded_RecordedImpression_Event, adUnitId));
        }

        @Override
        public void onFullScreenAdLoaded(PWFullScreenAd ad) {
            // The loaded event is sent only if the ad now held in rewardedAd reports it is loaded.
            if (isRewardedLoaded()) {
                RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Rewarded_Loaded_Event, adUnitId));
            }
        }

        @Override
        public void onFullScreenAdReward(PWFullScreenAd ad, String rewardType, int rewardAmount) {
            // The reward type and amount are wrapped in AdReward and handed to build, which turns
            // them into the event's parameters.
            AdReward reward = new AdReward(rewardType, rewardAmount);
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Rewarded_Earned_Event, adUnitId, reward));
        }

        @Override
        public void onFullScreenAdShowedFullScreenContent(PWFullScreenAd ad) {
            isUsed = true;
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.Rewarded_Opened_Event, adUnitId));
        }
    };

    RallavelRewardedAdUnitManager(String adUnitId) {
        this.adUnitId = adUnitId;
        this.isUsed = false;
    }

    private boolean isRewardedLoaded() {
        if (rewardedAd == null) {
            return false;
        } else {
            return rewardedAd.isLoaded();
        }
    }

    /**
     * For example, once the ad has opened, this returns false even while isLoaded is still true,
     * until loadRewarded runs again.
     */
    boolean isRewardedReady() {
        return isRewardedLoaded() && !isUsed;
    }

    public void loadRewarded(Map<String, String> targetingParameters) {
        RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clear used state to allow user to reload Rewarded even if it was used once
                isUsed = false;
                // Any earlier rewarded ad is discarded and a new one is built for the current
                // activity with the shared listener.
                rewardedAd = null;
                Activity activity = RallavelUnityActivityHelper.getActivity();
                rewardedAd = new PWRewarded(activity, adUnitId, rewardedListener);

                // Since we create a new RewardedAd we have to reapply targetings
                if (targeting != null) {
                    // A new ad starts without the earlier targeting, so the stored targeting is
                    // added again here, or cleared when setTargeting was never called.
                    rewardedAd.getTargeting().add(targeting);
                } else {
                    rewardedAd.getTargeting().clear();
                }

                // A null map means a plain load. Otherwise the map is sent as load-time targeting
                // alongside the stored targeting.
                if (targetingParameters == null) {
                    rewardedAd.load();
                } else {
                    PWLoadParams loadParams = new PWLoadParams().withTargeting(targetingParameters);
                    rewardedAd.load(loadParams);
                }
            }
        });
    }

    public void setTargeting(Map<String, String> targetingParameters) {
        // Each call replaces the stored targeting with a new object built from the map, and the
        // new targeting applies from the next loadRewarded.
        this.targeting = new PWTargeting().add(targetingParameters);
    }

    public void showRewarded() {
        RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the loaded check guards show, not isUsed; with no ad created yet, the call
                // has no effect.
                if (isRewardedLoaded()) {
                    rewardedAd.show();
                }
            }
        });
    }
}
