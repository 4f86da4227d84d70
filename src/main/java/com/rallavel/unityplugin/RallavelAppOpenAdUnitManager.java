/*
 * Wraps one app-open ad unit for Unity. loadAppOpenAd builds a fresh PWAppOpenAd on the UI thread,
 * applies the stored targeting and expiration-reload flag, then loads it. showAppOpenAd presents
 * the ad on the current activity. One listener forwards each SDK callback to Unity as a message
 * tagged with the ad unit id. The isUsed flag is cleared on each load and set once the ad shows,
 * fails to show or is dismissed, so isAppOpenAdReady can tell whether the loaded ad may still be
 * shown.
 */
package com.rallavel.unityplugin;

import android.app.Activity;
import android.app.Application;

import com.melrelix.playwiresdk.ads.PWAdError;
import com.melrelix.playwiresdk.ads.PWLoadParams;
import com.melrelix.playwiresdk.ads.PWTargeting;
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAd;
import com.melrelix.playwiresdk.ads.fullscreen.appopen.PWAppOpenAd;

import java.util.HashMap;
import java.util.Map;

public class RallavelAppOpenAdUnitManager {

	/**
	 * Passed to the SDK and attached to every Unity message so events can be told apart per unit.
	 */
	private final String adUnitId;

	/**
	 * Set by the show, dismiss and failed-show callbacks; only loadAppOpenAd clears it again.
	 */
	private boolean isUsed;
	/**
	 * Kept here so it survives ad recreation, because loadAppOpenAd copies it onto each new
	 * PWAppOpenAd.
	 */
	private boolean autoReloadOnExpiration;
	private PWAppOpenAd appOpenAd;
	/**
	 * Read only when a new ad is built, so a setTargeting call takes effect on the next load.
	 */
	private PWTargeting targeting;

	/**
	 * One listener instance serves every PWAppOpenAd this manager creates, and its callbacks act
	 * on the manager's current fields rather than on the ad passed in; only a dismissal checks
	 * that the ad is the current one.
	 */
	private final PWFullScreenAd.Listener appOpenAdListener = new PWFullScreenAd.Listener() {

		@Override public void onFullScreenAdClick(PWFullScreenAd ad) {
			RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.AppOpenAd_Clicked_Event, adUnitId));
		}

		@Override
		public void onFullScreenAdDismissedFullScreenContent(PWFullScreenAd ad) {
			// An ad loaded since this one showed stays unused.
			if (ad == appOpenAd) {
				isUsed = true;
			}
			RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.AppOpenAd_Closed_Event, adUnitId));
		}

		@Override public void onFullScreenAdFailedToLoad(PWFullScreenAd ad, PWAdError adError) {
			HashMap<String, String> params = new HashMap<>();
			// Error details go to Unity as a string map with the keys code, name and message.
			params.put("code", String.valueOf(adError.getCode().getRawValue()));
			params.put("name", adError.getName());
			params.put("message", adError.getMessage());
			RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.AppOpenAd_FailedToLoad_Event, adUnitId, params));
		}

		@Override public void onFullScreenAdFailedToShowFullScreenContent(PWFullScreenAd ad, PWAdError adError) {
			HashMap<String, String> params = new HashMap<>();
			params.put("code", String.valueOf(adError.getCode().getRawValue()));
			params.put("name", adError.getName());
			params.put("message", adError.getMessage());
			// A failed show also marks the ad used, so isAppOpenAdReady turns false until the next
			// load.
			isUsed = true;
			RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.AppOpenAd_FailedToOpen_Event, adUnitId, params));
		}

		@Override public void onFullScreenAdImpression(PWFullScreenAd ad) {
			RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.AppOpenAd_RecordedImpression_Event, adUnitId));
		}

		@Override public void onFullScreenAdLoaded(PWFullScreenAd ad) {
			// Checks the current appOpenAd field, not the callback's ad, so Loaded is only sent
			// when the manager's present ad reports loaded.
			if (isAppOpenAdLoaded()) {
				RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.AppOpenAd_Loaded_Event, adUnitId));
			}
		}

		// App-open ads send no reward event, so this callback does nothing.
		@Override public void onFullScreenAdReward(PWFullScreenAd ad, String type, int amount) {}

		@Override public void onFullScreenAdShowedFullScreenContent(PWFullScreenAd ad) {
			isUsed = true;
			RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build(RallavelConstant.AppOpenAd_Opened_Event, adUnitId));
		}
	};

	RallavelAppOpenAdUnitManager(String adUnitId) {
		this.adUnitId = adUnitId;
		this.isUsed = false;
		this.autoReloadOnExpiration = false;
	}

	private boolean isAppOpenAdLoaded() {
		if (appOpenAd == null) {
			return false;
		}
		return appOpenAd.isLoaded();
	}

	boolean getAppOpenAdReloadOnExpiration() {
		return this.autoReloadOnExpiration;
	}

	/**
	 * True only when a current ad exists, reports loaded, and has not shown, been dismissed or
	 * failed to show since the last load.
	 */
	boolean isAppOpenAdReady() {
		return isAppOpenAdLoaded() && !isUsed;
	}

	public void loadAppOpenAd(final Map<String, String> customTargets) {
		RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
			@Override public void run() {
				// Each load discards the previous ad and clears isUsed before building a new one.
				isUsed = false;
				appOpenAd = null;
				final Application application = RallavelUnityActivityHelper.getActivity().getApplication();
				appOpenAd = new PWAppOpenAd(application, adUnitId, appOpenAdListener);
				// With no stored targeting, the new ad's targeting is cleared explicitly.
				if (targeting != null) {
					appOpenAd.getTargeting().add(targeting);
				} else {
					appOpenAd.getTargeting().clear();
				}
				appOpenAd.setAutoReloadOnExpiration(autoReloadOnExpiration);
				// Custom targets apply to this load only, through PWLoadParams; stored targeting
				// stays on the ad.
				if (customTargets == null) {
					appOpenAd.load();
				} else {
					PWLoadParams loadParams = new PWLoadParams().withTargeting(customTargets);
					appOpenAd.load(loadParams);
				}
			}
		});
	}

	void setAppOpenAdReloadOnExpiration(boolean autoReloadOnExpiration) {
		this.autoReloadOnExpiration = autoReloadOnExpiration;
		// Before the first load there is no ad, so the flag is only stored and is applied when
		// loadAppOpenAd builds one.
		if (appOpenAd == null) {
			return;
		}
		appOpenAd.setAutoReloadOnExpiration(autoReloadOnExpiration);
	}

	public void setTargeting(Map<String, String> targets) {
		this.targeting = new PWTargeting().add(targets);
	}

	public void showAppOpenAd() {
		RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
			@Override public void run() {
				// Only the loaded state is checked here, not isUsed; when nothing is loaded the
				// call returns without sending any event.
				if (!isAppOpenAdLoaded()) {
					return;
				}
				final Activity activity = RallavelUnityActivityHelper.getActivity();
				appOpenAd.show(activity);
			}
		});
	}
}
