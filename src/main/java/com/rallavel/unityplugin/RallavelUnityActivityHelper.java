/*
 * Reaches the Unity game's activity and runs bridge work on its UI thread. Without an activity
 * the work is dropped, and a failure inside it is logged instead of crashing the game.
 */
package com.rallavel.unityplugin;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

final class RallavelUnityActivityHelper {
    private static final String TAG = "RallavelUnityPlugin";

    private RallavelUnityActivityHelper() {
    }

    static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    static void runSafelyOnUiThread(final Runnable runnable) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "no Unity activity, call dropped");
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                Log.e(TAG, "call on the UI thread failed", e);
            }
        });
    }
}
