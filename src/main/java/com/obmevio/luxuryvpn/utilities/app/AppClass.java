/*
 * Application subclass that sets up process-wide state before any activity runs: onCreate swaps
 * the SERIF typeface for the bundled font at font_path and starts Flurry analytics with info-level
 * logging, while attachBaseContext installs MultiDex.
 */
package com.obmevio.luxuryvpn.utilities.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.flurry.android.FlurryAgent;
import com.obmevio.luxuryvpn.utilities.ui.TypefaceUtil;

public class AppClass extends Application {

    public static final String font_path = "fonts/regular.ttf";
    private static final String FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", font_path);
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogLevel(Log.INFO);
        FlurryAgent.setVersionName("1.0");
        FlurryAgent.init(this, FLURRY_APIKEY);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // be loaded once onCreate touches them.
        MultiDex.install(this);
    }

}
