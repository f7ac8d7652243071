/*
 * Runs the startup sequence and then opens MainActivity. It fetches the settings JSON in the
 * background from a base URL that AppConfig picks at random, parses it into AppConfig.appModel,
 * starts the ads SDK and loads an interstitial ad, then loads a native ad. Each step starts from
 * the callback of the step before, so MainActivity opens only after both ad loads have reported
 * success or failure. The results are left in static AppConfig fields for later screens. If the
 * fetch or the parse fails, the spinner is replaced by a tap-to-retry label that runs the fetch
 * again.
 */
package com.obmevio.luxuryvpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.obmevio.luxuryvpn.R;
import com.obmevio.luxuryvpn.models.app.AppModel;
import com.obmevio.luxuryvpn.utilities.app.AppConfig;
import com.obmevio.luxuryvpn.utilities.app.AppPinning;

import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    ProgressBar progressBar;
    TextView lblTry;
    AdRequest adRequestFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initView();

        // The topic subscription runs alongside the startup chain and does not affect it: success
        // does nothing and failure is not handled.
        FirebaseMessaging.getInstance().subscribeToTopic("general")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });
    }

    private void initView() {
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        lblTry = findViewById(R.id.lblTry);
        lblTry.setVisibility(View.GONE);
        lblTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lblTry.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Each retry creates a new task, because an AsyncTask instance can be executed
                // only once.
                new getSettingByAsync().execute();
            }
        });

        new getSettingByAsync().execute();
    }

    private void initAd() {
        // This needs appModel to be set already. It is reached only from onPostExecute, after the
        // parse has succeeded.
        MobileAds.initialize(getApplicationContext(), AppConfig.appModel.getAppSettings().getAdmobAppId());
        loadAdmob();
    }

    private void loadAdmob() {
        adRequestFull = new AdRequest.Builder().build();
        // The ad is kept in static AppConfig fields so that activities started later can use it
        // after this one finishes, so it holds the application rather than this screen.
        AppConfig.mInterstitialAd = new InterstitialAd(getApplicationContext());
        AppConfig.mInterstitialAd.setAdUnitId(AppConfig.appModel.getAppSettings().getAdmobFullId());
        AppConfig.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("Admob  -> ", "Loaded");
                AppConfig.fullScreenLoaded = true;
                // Loading the native ad is chained here rather than run in parallel, so startApp
                // is reached by a single path.
                loadNative();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("Admob  -> ", "Failed code : " + i);
                AppConfig.fullScreenLoaded = false;
                // A failed interstitial still continues the chain, so ads never block startup.
                // Later screens check fullScreenLoaded before they show the ad.
                loadNative();
            }

            @Override
            public void onAdOpened() {
                Log.e("Admob  -> ", "Opened");
            }

            @Override
            public void onAdClicked() {
                Log.e("Admob  -> ", "Clicked");
            }

            @Override
            public void onAdLeftApplication() {
                Log.e("Admob  -> ", "Left");
            }

            @Override
            public void onAdClosed() {
                Log.e("Admob  -> ", "Closed");
            }
        });

        AppConfig.mInterstitialAd.loadAd(adRequestFull);
    }

    private void loadNative() {
        // The lambda stores the ad object itself, while the listener below records whether the
        // load succeeded and then moves on.
        AppConfig.adLoader = new AdLoader.Builder(getApplicationContext(), AppConfig.appModel.getAppSettings().getAdmobNativeId())
                .forUnifiedNativeAd(unifiedNativeAd -> AppConfig.unifiedNativeAd = unifiedNativeAd)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        AppConfig.nativeLoaded = false;
                        // Failure opens the app just as success does. nativeLoaded tells later
                        // screens whether AppConfig.unifiedNativeAd can be used.
                        startApp();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        AppConfig.nativeLoaded = true;
                        startApp();
                    }
                }).build();

        AppConfig.adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void startApp() {
        // A splash screen the user has already left with back opens nothing.
        if (isFinishing()) {
            return;
        }
        // With FLAG_ACTIVITY_CLEAR_TOP, any MainActivity already in the task is brought forward
        // instead of being stacked on top.
        finish();
        startActivity(new Intent(SplashActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class getSettingByAsync extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {

            // This runs on the AsyncTask worker thread, so the blocking connection below does not
            // hold up the UI.
            String url = AppConfig.getBaseUrl_Random(getApplicationContext());

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {

                URL urlPost = new URL(url);

                HttpsURLConnection connection = (HttpsURLConnection) urlPost.openConnection();
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null key and trust managers make the context use the platform defaults, so the
                // standard certificate checks still apply before pinning.
                sc.init(null, null, new SecureRandom());
                connection.setSSLSocketFactory(sc.getSocketFactory());
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();

                // The settings hold the servers too, so they are pinned like MainActivity's fetch.
                AppPinning.validatePinning(connection);

                // The body is read only after the pin check has passed, so a mismatch throws
                // before any response data is used.
                String responseBody = AppConfig.convertStreamToString(connection.getInputStream());

                return new JSONObject(responseBody);

            } catch (Exception ex) {
                // Any failure returns null, including a network error, a pin mismatch, an error
                // status that makes getInputStream throw, or unparsable JSON.
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                // A null result from doInBackground makes jsonObject.toString() throw, which lands
                // in the catch block. An exception thrown inside initAd, such as one from missing
                // appSettings, also ends up showing the retry label.
                AppConfig.appModel = new Gson().fromJson(jsonObject.toString(), AppModel.class);
                initAd();
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                lblTry.setVisibility(View.VISIBLE);
            }
        }
    }
}
