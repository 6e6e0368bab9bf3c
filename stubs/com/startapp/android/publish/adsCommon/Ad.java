// Stand-in for the StartApp SDK (not served): only what the app calls; ads never display.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
