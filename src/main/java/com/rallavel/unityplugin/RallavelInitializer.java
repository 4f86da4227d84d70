/*
 * Starts the Rallavel SDK from Unity in two ways, each run on the UI thread with the current
 * activity. initializeSdk reports completion through RallavelUnityPlugin.onInitialize. startSdk
 * reports success, or failure with a message, through RallavelUnityPlugin.onStarted.
 */
package com.rallavel.unityplugin;

import android.app.Activity;

import com.melrelix.playwiresdk.RallavelSDK;

public class RallavelInitializer {

	public static void initializeSdk(final String publisherId, final String appId) {
		RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
			@Override public void run() {
				final Activity activity = RallavelUnityActivityHelper.getActivity();
				RallavelSDK.INSTANCE.initialize(publisherId, appId, activity, () -> {
					RallavelUnityPlugin.onInitialize();
					// The callback lambda returns null because the interface it implements expects
					// a return value.
					return null;
				});
			}
		});
	}

	public static void startSdk(final String publisherId, final String appId) {
		RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
			@Override public void run() {
				// Exceptions thrown by start are caught and reported as a failed start instead of
				// propagating.
				try {
					final Activity activity = RallavelUnityActivityHelper.getActivity();
					RallavelSDK.INSTANCE.start(publisherId, appId, activity, (success, error) -> {
						if (success) {
							RallavelUnityPlugin.onStarted(true, null);
						} else {
							// A null error or null exception message is replaced by a fallback
							// text, so a failure always reaches onStarted with a message.
							String message = error != null ? error.getMessage() : "Unknown start error";
							RallavelUnityPlugin.onStarted(false, message);
						}
					});
				} catch (Exception e) {
					String message = e.getMessage() != null ? e.getMessage() : "Unknown start error";
					RallavelUnityPlugin.onStarted(false, message);
				}
			}
		});
	}
}
