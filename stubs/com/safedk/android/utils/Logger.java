/*
 * Stand-in for the SafeDK logger (no SafeDK here): the one call the image picker makes, written
 * to the Android log.
 */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
