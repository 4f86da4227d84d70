/*
 * Bridges Unity C# calls to the Rallavel Android SDK through static methods. General settings go
 * straight to RallavelSDK.INSTANCE. Ad calls are checked against the isInitialized flag, then
 * passed to a per-ad-unit manager that is created on first use and cached in one of four maps
 * keyed by ad unit name. Results go back to Unity as messages built by RallavelUnityMessageBuilder
 * and sent to one fixed GameObject and method. The SDK's initialize and start callbacks must call
 * onInitialize or onStarted before any ad method does more than log and return.
 */
package com.rallavel.unityplugin;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrelix.playwiresdk.PWCMPType;
import com.melrelix.playwiresdk.RallavelSDK;
import com.melrelix.playwiresdk.logger.LogLevel;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/** Java class to interface with Rallavel SDK from Unity C# code. */
public class RallavelUnityPlugin {
    private static final String LOG_TAG = "PW_UnityPlugin";
    /**
     * Unity delivers every event to a GameObject with this exact name, so the name must match the
     * object in the scene or messages are silently dropped.
     */
    private static final String CALLBACK_OBJECT_NAME = "RallavelSDKCallback";
    private static final String CALLBACK_METHOD_NAME = "HandleEvent";

    /**
     * Each ad type keeps its own cache, so the same name used for a banner and an interstitial
     * gets two separate managers.
     */
    private static Map<String, RallavelBannerAdUnitManager> bannersAdUnitManagers = new HashMap<>();
    private static Map<String, RallavelInterstitialAdUnitManager> interstitialsAdUnitManagers = new HashMap<>();
    private static Map<String, RallavelRewardedAdUnitManager> rewardedAdUnitManagers = new HashMap<>();
    private static Map<String, RallavelAppOpenAdUnitManager> appOpenAdUnitManagers = new HashMap<>();

    /**
     * Set by onInitialize or onStarted; while false, every ad method below logs and returns false
     * or does nothing.
     */
    private static Boolean isInitialized = false;

    /* Public section */
    public static String getCMP() {
        // The enum constant's name is returned, which is not always the string setCMP accepts:
        // setting "GoogleUMP" reads back through PWCMPType.GoogleUmp's toString.
        return RallavelSDK.INSTANCE.getCmp().toString();
    }

    public static boolean getMuted() {
        return RallavelSDK.INSTANCE.isMuted();
    }

    public static boolean getPrivacyOptionsRequired() {
        return RallavelSDK.INSTANCE.isPrivacyOptionsRequired();
    }

    public static boolean getTestAds() {
        return RallavelSDK.INSTANCE.getTest();
    }

    public static void registerWebView(WebView webView) {
        // A null view is only logged, and no event goes back to Unity.
        if (webView == null) {
            Log.e(LOG_TAG, "registerWebView: WebView is null.");
            return;
        }

        // Registration is posted to the UI thread, so it may not have happened yet when this
        // method returns.
        RallavelUnityActivityHelper.runSafelyOnUiThread(() -> {
            RallavelSDK.INSTANCE.registerWebView(webView);
        });
    }

    public static void setCMP(String value) {
        // unknown values fall back to Google UMP
        PWCMPType cmpType;
        // The match is exact and case-sensitive, so "googleump" takes the default branch; value
        // must be non-null or equals throws NullPointerException.
        if (value.equals("GoogleUMP")) {
            cmpType = PWCMPType.GoogleUmp;
        } else if (value.equals("AlreadyLaunched")) {
            cmpType = PWCMPType.AlreadyLaunched;
        } else if (value.equals("None")) {
            cmpType = PWCMPType.None;
        } else {
            cmpType = PWCMPType.GoogleUmp;
        }

        RallavelSDK.INSTANCE.setCmp(cmpType);
    }

    public static void setGlobalTargeting(String customTargets) {
        Map<String, String> targets = decodeCustomTargetsFromString(customTargets);
        // Clearing first makes each call replace all global targets instead of merging with the
        // ones from earlier calls.
        RallavelSDK.INSTANCE.getTargeting().clear();
        RallavelSDK.INSTANCE.getTargeting().add(targets);
    }

    public static void setLogLevel(int level) {
        LogLevel logLevel;
        // Higher numbers give more output: 3 gives INFO and 1 gives ERROR, while 0, 4 or any
        // negative value turns logging off with NONE.
        switch (level) {
            case 3: logLevel = LogLevel.INFO; break;
            case 2: logLevel = LogLevel.WARNING; break;
            case 1: logLevel = LogLevel.ERROR; break;
            default: logLevel = LogLevel.NONE; break;
        }

        RallavelSDK.INSTANCE.setLogLevel(logLevel);
    }

    public static void setMuted(boolean value) {
        // The current activity is passed along with the flag; the helper may return null here, and
        // that null is passed on as is.
        RallavelSDK.INSTANCE.setMuted(value, RallavelUnityActivityHelper.getActivity());
    }

    public static void setTestAds(boolean value) {
        RallavelSDK.INSTANCE.setTest(value);
    }

    public static void showPrivacyOptionsForm() {
        // The activity is looked up once, before the UI-thread hop, so the lambda keeps that same
        // instance.
        Activity activity = RallavelUnityActivityHelper.getActivity();
        if (activity == null) {
            Log.d(LOG_TAG, "showPrivacyOptionsForm: the activity cannot be found.");
            // With no activity, failure is reported right away with an empty ad unit, so the Unity
            // side gets an answer either way.
            sendReportResult(RallavelConstant.SDK_PrivacyOptionsForm_Event, "", false);
        } else {
            RallavelUnityActivityHelper.runSafelyOnUiThread(() -> {
                RallavelSDK.INSTANCE.showPrivacyOptionsForm(
                    activity,
                    success -> {
                        sendReportResult(RallavelConstant.SDK_PrivacyOptionsForm_Event, "", success);
                        // The callback is a Kotlin function type that must return Unit, so Java
                        // has to return Unit.INSTANCE explicitly.
                        return Unit.INSTANCE;
                    }
                );
            });
        }
    }

    /* Internal section */
    static void onInitialize() {
        // Sets the flag with no condition, unlike onStarted, which can set it back to false.
        isInitialized = true;
        String message = RallavelUnityMessageBuilder.build(RallavelConstant.SDK_Initialization_Event);
        sendMessage(message);
    }

    static void onStarted(boolean success, String error) {
        // A failed start sets the flag to false, so ad calls are blocked again even after an
        // earlier onInitialize.
        isInitialized = success;

        HashMap<String, String> payload = new HashMap<>();
        payload.put("success", String.valueOf(success));
        // A null error is sent as "", so the payload always holds both keys and the C# side can
        // read them without checking.
        payload.put("error", error == null ? "" : error);
        String message = RallavelUnityMessageBuilder.build(RallavelConstant.SDK_Start_Event, "", payload);
        sendMessage(message);
    }

    /**
     * Targets arrive from C# as a JSON object of string pairs; for example {"level":"hard"}
     * becomes a map with one key, level, whose value is hard.
     */
    static Map<String, String> decodeCustomTargetsFromString(String customTargets) {
        // Null input gives null, the same result as bad JSON, so callers cannot tell the two cases
        // apart.
        if (customTargets == null) {
            return null;
        }

        // try decoding string as a map
        Map<String, String> map;
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the full Map<String, String> type, which
            // erasure would otherwise remove, so Gson builds string entries.
            Type mapType = new TypeToken<Map<String, String>>(){}.getType();
            map = gson.fromJson(customTargets, mapType);
        } catch (Exception e) {
            map = null;
        }
        return map;
    }

    static AdPosition position(String name) {
        // Names are case-sensitive and must be non-null, since equals is called on name.
        if (name.equals("TopLeft")) {
            return AdPosition.TOP_LEFT;
        } else if (name.equals("TopCenter")) {
            return AdPosition.TOP_CENTER;
        } else if (name.equals("TopRight")) {
            return AdPosition.TOP_RIGHT;
        } else if (name.equals("CenterLeft")) {
            return AdPosition.CENTER_LEFT;
        } else if (name.equals("Center")) {
            return AdPosition.CENTER;
        } else if (name.equals("CenterRight")) {
            return AdPosition.CENTER_RIGHT;
        } else if (name.equals("BottomLeft")) {
            return AdPosition.BOTTOM_LEFT;
        } else if (name.equals("BottomCenter")) {
            return AdPosition.BOTTOM_CENTER;
        } else if (name.equals("BottomRight")) {
            return AdPosition.BOTTOM_RIGHT;
        } else {
            // Unknown names fall back to the same value as "BottomCenter", so "Bottom" or
            // "bottomcenter" also puts the banner at bottom center.
            return AdPosition.BOTTOM_CENTER;
        }
    }

    static void sendMessage(String message) {
        // UnitySendMessage queues the string for Unity's main thread, so callers on any thread can
        // use this method without waiting.
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_NAME, CALLBACK_METHOD_NAME, message);
    }

    private static void sendReportResult(String event, String adUnit, boolean success) {
        HashMap<String, String> payload = new HashMap<>();
        // The payload holds only a "success" key, written as the text "true" or "false".
        payload.put("success", String.valueOf(success));
        String message = RallavelUnityMessageBuilder.build(event, adUnit, payload);
        sendMessage(message);
    }


    /* Private section */
    private static RallavelBannerAdUnitManager bannerAdUnitManager(String adUnitName) {
        // This lookup creates and stores a manager on first use, so every later call with that ad
        // unit name reaches the same instance and its state.
        RallavelBannerAdUnitManager banner = bannersAdUnitManagers.get(adUnitName);
        if (banner == null) {
            banner = new RallavelBannerAdUnitManager(adUnitName);
            bannersAdUnitManagers.put(adUnitName, banner);
        }
        return banner;
    }

    private static RallavelInterstitialAdUnitManager interstitialAdUnitManager(String adUnitName) {
        RallavelInterstitialAdUnitManager interstitial = interstitialsAdUnitManagers.get(adUnitName);
        if (interstitial == null) {
            interstitial = new RallavelInterstitialAdUnitManager(adUnitName);
            interstitialsAdUnitManagers.put(adUnitName, interstitial);
        }
        return interstitial;
    }

    private static RallavelRewardedAdUnitManager rewardedAdUnitManager(String adUnitName) {
        RallavelRewardedAdUnitManager rewarded = rewardedAdUnitManagers.get(adUnitName);
        if (rewarded == null) {
            rewarded = new RallavelRewardedAdUnitManager(adUnitName);
            rewardedAdUnitManagers.put(adUnitName, rewarded);
        }
        return rewarded;
    }

    private static RallavelAppOpenAdUnitManager appOpenAdUnitManager(String adUnitName) {
        RallavelAppOpenAdUnitManager appOpen = appOpenAdUnitManagers.get(adUnitName);
        if (appOpen == null) {
            appOpen = new RallavelAppOpenAdUnitManager(adUnitName);
            appOpenAdUnitManagers.put(adUnitName, appOpen);
        }
        return appOpen;
    }


    /* APP OPEN AD */
    public static boolean getAppOpenAdReloadOnExpiration(String adUnit) {
        // Before initialization this returns false, which looks the same as a real false from the
        // manager.
        if (!isInitialized) {
            Log.d(LOG_TAG, "getAppOpenAdReloadOnExpiration: SDK is not initialized, app open ad is not loaded.");
            return false;
        }

        // Even a read creates a manager if none exists yet for this name.
        RallavelAppOpenAdUnitManager manager = appOpenAdUnitManager(adUnit);
        return manager.getAppOpenAdReloadOnExpiration();
    }

    public static boolean isAppOpenAdReady(String adUnit) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "isAppOpenAdReady: SDK is not initialized, app open ad cannot be loaded.");
            return false;
        }

        RallavelAppOpenAdUnitManager manager = appOpenAdUnitManager(adUnit);
        return manager.isAppOpenAdReady();
    }

    public static void loadAppOpenAd(String adUnit, String customTargets) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "loadAppOpenAd: SDK is not initialized, app open ad cannot be loaded.");
            return;
        }

        // Targets are decoded before the manager lookup; bad or null JSON reaches the manager as
        // null.
        Map<String, String> targets = decodeCustomTargetsFromString(customTargets);

        RallavelAppOpenAdUnitManager manager = appOpenAdUnitManager(adUnit);
        manager.loadAppOpenAd(targets);
    }

    public static void setAppOpenAdReloadOnExpiration(String adUnit, boolean value) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "setAppOpenAdReloadOnExpiration: SDK is not initialized, app open ad is not loaded.");
            return;
        }

        RallavelAppOpenAdUnitManager manager = appOpenAdUnitManager(adUnit);
        // Only the manager for this ad unit is changed; other app open units keep their own
        // setting.
        manager.setAppOpenAdReloadOnExpiration(value);
    }

    public static void setAppOpenAdTargeting(String adUnit, String customTargets) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "setAppOpenAdTargeting: SDK is not initialized, app open ad targeting cannot be set.");
            return;
        }

        Map<String, String> targets = decodeCustomTargetsFromString(customTargets);

        RallavelAppOpenAdUnitManager manager = appOpenAdUnitManager(adUnit);
        // The decoded map, possibly null, goes to this unit's manager only and is separate from
        // the global targeting set by setGlobalTargeting.
        manager.setTargeting(targets);
    }

    public static void showAppOpenAd(String adUnit) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "showAppOpenAd: SDK is not initialized, app open ad is not loaded.");
            return;
        }

        RallavelAppOpenAdUnitManager manager = appOpenAdUnitManager(adUnit);
        manager.showAppOpenAd();
    }


    /* BANNER */
    public static void destroyBanner(String adUnit) {
        // Calls before initialization are ignored, so a banner loaded earlier cannot be destroyed
        // until the flag is true again.
        if (!isInitialized) {
            Log.d(LOG_TAG, "destroyBanner: SDK is not initialized, banner cannot be destroyed.");
            return;
        }

        // The cache entry is kept after destroyBanner, so a later loadBanner with the same name
        // reuses this manager.
        RallavelBannerAdUnitManager bannerUnit = bannerAdUnitManager(adUnit);
        bannerUnit.destroyBanner();
    }

    public static void hideBanner(String adUnit) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "hideBanner: SDK is not initialized, banner is not loaded.");
            return;
        }

        // If no banner was loaded for this name yet, this creates a new, empty manager and calls
        // hideBanner on it.
        RallavelBannerAdUnitManager bannerUnit = bannerAdUnitManager(adUnit);
        bannerUnit.hideBanner();
    }

    public static void loadBanner(String adUnit, String positionString, String customTargets) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "loadBanner: SDK is not initialized, banner cannot be loaded.");
            return;
        }

        // The position string is resolved before the targets, so an unknown position never stops a
        // load; it only moves the banner to bottom center.
        AdPosition position = position(positionString);
        Map<String, String> targets = decodeCustomTargetsFromString(customTargets);

        RallavelBannerAdUnitManager bannerUnit = bannerAdUnitManager(adUnit);
        bannerUnit.loadBanner(position, targets);
    }

    public static void refreshBanner(String adUnit) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "refreshBanner: SDK is not initialized, banner cannot be refreshed.");
            return;
        }

        RallavelBannerAdUnitManager bannerUnit = bannerAdUnitManager(adUnit);
        // Refresh goes to the cached manager for this name, so it acts on whatever that manager
        // last loaded.
        bannerUnit.refreshBanner();
    }

    public static void setBannerTargeting(String adUnit, String customTargets) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "setBannerTargeting: SDK is not initialized, banner targeting cannot be set.");
            return;
        }

        Map<String, String> targets = decodeCustomTargetsFromString(customTargets);

        RallavelBannerAdUnitManager bannerUnit = bannerAdUnitManager(adUnit);
        // The targets are stored through the manager, and the banner is not reloaded here.
        bannerUnit.setTargeting(targets);
    }

    public static void showBanner(String adUnit) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "showBanner: SDK is not initialized, banner is not loaded.");
            return;
        }

        RallavelBannerAdUnitManager bannerUnit = bannerAdUnitManager(adUnit);
        bannerUnit.showBanner();
    }


    /* INTERSTITIAL */
    public static boolean isInterstitialReady(String adUnit) {
        // The readiness check is the one step that returns a value; a false here may mean not
        // initialized as well as not loaded.
        if (!isInitialized) {
            Log.d(LOG_TAG, "isInterstitialReady: SDK is not initialized, interstitial cannot be loaded.");
            return false;
        }

        RallavelInterstitialAdUnitManager interstitialUnit = interstitialAdUnitManager(adUnit);
        return interstitialUnit.isInterstitialReady();
    }

    public static void loadInterstitial(String adUnit, String customTargets) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "loadInterstitial: SDK is not initialized, interstitial cannot be loaded.");
            return;
        }

        Map<String, String> targets = decodeCustomTargetsFromString(customTargets);

        RallavelInterstitialAdUnitManager interstitialUnit = interstitialAdUnitManager(adUnit);
        // The same map is passed whether it came from valid JSON or from a failed decode.
        interstitialUnit.loadInterstitial(targets);
    }

    public static void setInterstitialTargeting(String adUnit, String customTargets) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "setInterstitialTargeting: SDK is not initialized, interstitial targeting cannot be set.");
            return;
        }

        Map<String, String> targets = decodeCustomTargetsFromString(customTargets);

        RallavelInterstitialAdUnitManager interstitialUnit = interstitialAdUnitManager(adUnit);
        interstitialUnit.setTargeting(targets);
    }

    public static void showInterstitial(String adUnit) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "showInterstitial: SDK is not initialized, interstitial is not loaded.");
            return;
        }

        RallavelInterstitialAdUnitManager interstitialUnit = interstitialAdUnitManager(adUnit);
        // Show does not check readiness here; that is up to isInterstitialReady or to the manager.
        interstitialUnit.showInterstitial();
    }


    /* REWARDED */
    public static boolean isRewardedReady(String adUnit) {
        // Like the other checks, this returns false both when the SDK is not started and when no
        // ad is loaded.
        if (!isInitialized) {
            Log.d(LOG_TAG, "isRewardedReady: SDK is not initialized, rewarded cannot be loaded.");
            return false;
        }

        RallavelRewardedAdUnitManager rewardedUnit = rewardedAdUnitManager(adUnit);
        return rewardedUnit.isRewardedReady();
    }

    public static void loadRewarded(String adUnit, String customTargets) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "loadRewarded: SDK is not initialized, rewarded cannot be loaded.");
            return;
        }

        Map<String, String> targets = decodeCustomTargetsFromString(customTargets);

        RallavelRewardedAdUnitManager rewardedUnit = rewardedAdUnitManager(adUnit);
        // Loading through the cached manager lets a later showRewarded with the same name reach
        // the ad that was loaded.
        rewardedUnit.loadRewarded(targets);
    }

    public static void setRewardedTargeting(String adUnit, String customTargets) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "setRewardedTargeting: SDK is not initialized, rewarded targeting cannot be set.");
            return;
        }

        Map<String, String> targets = decodeCustomTargetsFromString(customTargets);

        RallavelRewardedAdUnitManager rewardedUnit = rewardedAdUnitManager(adUnit);
        // Targeting is kept per ad unit, because each name maps to its own manager.
        rewardedUnit.setTargeting(targets);
    }

    public static void showRewarded(String adUnit) {
        if (!isInitialized) {
            Log.d(LOG_TAG, "showRewarded: SDK is not initialized, rewarded is not loaded.");
            return;
        }

        RallavelRewardedAdUnitManager rewardedUnit = rewardedAdUnitManager(adUnit);
        // The call is passed to the manager, and any events it produces reach Unity through that
        // manager, not from here.
        rewardedUnit.showRewarded();
    }
}
