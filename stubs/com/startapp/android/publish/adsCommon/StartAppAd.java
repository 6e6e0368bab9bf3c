// Stand-in for the StartApp SDK (not served): only what the app calls. No ad is ever displayed:
// showAd reports adNotDisplayed, so the app opens the next screen.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    public boolean showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(this);
        return false;
    }
}
