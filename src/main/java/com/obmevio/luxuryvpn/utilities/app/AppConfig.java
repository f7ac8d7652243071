/*
 * Static holder for app-wide configuration. It loads the native library "keys" to get
 * Base64-encoded endpoints, a token and a pin, and decodes them on request. It also wraps one
 * private SharedPreferences file, named by Keys.masterKey, with getter and setter pairs for the
 * stored domain, FCM key, VPN state, country, IP, port mode, rating flag and disconnect flag. Ad
 * objects and ad flags live in static fields, so all callers share the same instances. Every
 * setter writes with commit(), which blocks until the value is on disk, so a get right after a set
 * returns the new value.
 */
package com.obmevio.luxuryvpn.utilities.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.widget.Toast;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.obmevio.luxuryvpn.models.app.AppModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppConfig {

    static {
        // Runs once when the class is first loaded; the native methods below throw
        // UnsatisfiedLinkError if this library has not been loaded.
        System.loadLibrary("keys");
    }

    public static AppModel appModel;
    public static UnifiedNativeAd unifiedNativeAd;
    public static InterstitialAd mInterstitialAd;
    public static AdLoader adLoader;


    public static String admobBanner = "";
    public static String admobFull = "";
    public static String admobNative = "";
    public static String admobVideo = "";
    public static String admobId = "";

    /**
     * Plain static flags with no synchronization, set and read by code outside this class.
     */
    public static boolean fullScreenLoaded;
    public static boolean nativeLoaded;
    public static boolean isAdOn;
    public static boolean userDisconnect, userDisconnectAction;


    /**
     * Each native getter returns Base64 text, which the matching wrapper below decodes into a
     * plain string.
     */
    public static native String getAppToken();

    public static native String getAppPin();

    public static native String getLocationBaseUrl();

    public static native String getIp();

    public static native String getRandomBaseUrl();

    public static String getToken() {
        // new String(byte[]) uses the platform default charset, which is UTF-8 on Android.
        return new String(Base64.decode(getAppToken(), Base64.DEFAULT));
    }

    public static String getPin() {
        return new String(Base64.decode(getAppPin(), Base64.DEFAULT));
    }

    /**
     * A domain saved through setDomainPrefs, such as one pushed in a change_api message, overrides
     * the built-in one. "0" is the value getDomainPrefs returns when nothing is stored, so with no
     * saved value this returns the decoded native URL, and with any saved value it returns that
     * value unchanged.
     */
    public static String getBaseUrl_Random(Context context) {
        String baseUrl = new String(Base64.decode(getRandomBaseUrl(), Base64.DEFAULT));
        String lastBaseUrl = AppConfig.getDomainPrefs(context);
        if (!lastBaseUrl.equals("0")) {
            baseUrl = lastBaseUrl;
        }
        return baseUrl;
    }

    public static String getDomainPrefs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        return sharedPreferences.getString(Keys.baseUrl, "0");
    }

    public static void setDomainPrefs(Context context, String baseUrl) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(Keys.baseUrl, baseUrl);
        edit.commit();
    }

    public static String getFcmKey(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        // Returns an empty string when no key has been stored yet, so the first comparison against
        // any non-empty key reports a change.
        return sharedPreferences.getString(Keys.fcmKey, "");
    }

    public static void setFcmKey(Context context, String fcmKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(Keys.fcmKey, fcmKey);
        edit.commit();
    }


    public static String getBaseUrl_Location() {
        return new String(Base64.decode(getLocationBaseUrl(), Base64.DEFAULT));
    }


    public static String getBaseUrl_Ip() {
        return new String(Base64.decode(getIp(), Base64.DEFAULT));
    }

    /**
     * Reads the stream line by line and adds "\n" after each line, so "a\r\nb" becomes "a\nb\n".
     * An IOException during reading is printed, and the text read so far is returned. The stream
     * is closed in every case, so callers must not reuse it.
     */
    public static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports itself connected; with no
        // active network the null check short-circuits before isConnected is called.
        return !(connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected());
    }


    public static boolean getVpnState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(Keys.vpnState, false);
    }

    public static void setVpnState(Context context, boolean vpnState) {
        // Unlike the other setters, any exception here is caught and dropped, so callers never see
        // a failure from this write.
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean(Keys.vpnState, vpnState);
            edit.commit();
        } catch (Exception e) {
        }
    }


    public static String getCountry(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        // Returns "---" when no country has been saved.
        return sharedPreferences.getString(Keys.country, "---");
    }

    public static void setCountry(Context context, String country) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(Keys.country, country);
        edit.commit();
    }

    public static String getIp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        return sharedPreferences.getString(Keys.ip, "0.0.0.0");
    }

    public static void setIp(Context context, String lastIpAddress) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(Keys.ip, lastIpAddress);
        edit.commit();
    }

    public static String getPortMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        // Port mode is stored as free text and defaults to "auto" when unset.
        return sharedPreferences.getString(Keys.port, "auto");
    }

    public static void setPortMode(Context context, String portMode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(Keys.port, portMode);
        edit.commit();
    }


    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static String getShowRate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        // The flag is stored as a string, not a boolean, and defaults to "1" when unset.
        return sharedPreferences.getString(Keys.isShowRate, "1");
    }

    public static void setShowRate(Context context, String showRate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(Keys.isShowRate, showRate);
        edit.commit();
    }

    public static String isUserDisc(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        // Returns the string "0" when no disconnect flag has been saved.
        return sharedPreferences.getString(Keys.userDisc, "0");
    }

    public static void setUserDisc(Context context, String userDisc) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(Keys.userDisc, userDisc);
        edit.commit();
    }


}
