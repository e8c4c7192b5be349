// Plain stand-in for Google Mobile Ads (AdMob), which is not had here: no ad is ever filled.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
