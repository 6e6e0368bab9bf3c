// Stand-in for the Audience Network SDK (not served): only what the app calls; ads never fill.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
