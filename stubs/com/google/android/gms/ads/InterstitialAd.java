// Stand-in for Mobile Ads' InterstitialAd, which no registry here serves. There is nothing to
// fetch or show: loadAd leaves it loaded; show leaves it unloaded and reports the ad closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean isLoaded;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        // Loaded at once, unlike Mobile Ads' asynchronous load.
        isLoaded = true;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void show() {
        isLoaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
