/*
 * Stand-in for the Unity engine's player (no Unity here): the one call the bridge makes. Messages
 * for the game's objects are kept in order, so a host without Unity can read what was sent.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public final class UnityPlayer {
    public static final List<String[]> sentMessages = new ArrayList<>();

    private UnityPlayer() {
    }

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[] {gameObject, method, message});
    }
}
