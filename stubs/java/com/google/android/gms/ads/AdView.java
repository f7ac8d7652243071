/*
 * Stand-in for the ad SDK, which no registry here serves: there is no ad network, so every load
 * ends in onAdFailedToLoad with no fill, posted to the main thread after the call returns.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.noFill(() -> listener);
    }

    /** A destroyed banner reports nothing more. */
    public void destroy() {
        listener = null;
    }
}
