/*
 * Stand-in for the Unity engine's player (no Unity here): the game's activity, which the host
 * sets, and the one call the bridge makes. Messages for the game's objects are kept in order, so a
 * host without Unity can read what was sent.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String[]> sentMessages = new ArrayList<>();

    private UnityPlayer() {
    }

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[] {gameObject, method, message});
    }
}
