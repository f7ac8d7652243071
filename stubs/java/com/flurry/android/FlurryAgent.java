/*
 * Stand-in for the Flurry analytics SDK, which no registry here serves: it sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }

    public static void setVersionName(String name) {
    }

    public static void init(Context context, String apiKey) {
    }
}
