// Plain stand-in for the Facebook Audience Network SDK, which is not had here: no ad is ever filled.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
