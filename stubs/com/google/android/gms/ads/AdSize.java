// Stand-in for Google Mobile Ads (not served): only what the app calls; ads never fill.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
