// Stand-in for Mobile Ads' AdListener, which no registry here serves: the app overrides onAdClosed.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
