// Stand-in for Google Mobile Ads (not served): only what the app calls; ads never fill.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
