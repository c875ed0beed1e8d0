// Stand-in for Mobile Ads' AdRequest, which no registry here serves. There is nothing to ask for.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
