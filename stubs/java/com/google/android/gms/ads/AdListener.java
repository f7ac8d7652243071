/*
 * Stand-in for the ad SDK, which no registry here serves: there is no ad network, so every load
 * ends in onAdFailedToLoad with no fill, posted to the main thread after the call returns.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
