/*
 * Stand-in for the real-name (identity) verification service, which is not rebuilt here: its
 * check asks nothing and leaves the screen as it is.
 */
package com.norvinor.realname;

import android.app.Activity;

public final class RealNameHelper {
    private RealNameHelper() {
    }

    public static void check(Activity activity) {
    }
}
