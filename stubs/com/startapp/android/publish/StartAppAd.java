// Plain stand-in for the StartApp SDK, which is not had here: no ad is ever filled.
// The interstitial is never ready; showing it reports that nothing was displayed.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd implements Ad {

    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(this);
        return false;
    }
}
