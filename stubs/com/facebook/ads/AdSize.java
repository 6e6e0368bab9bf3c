// Stand-in for the Audience Network SDK (not served): only what the app calls; ads never fill.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
