// Plain stand-in for the Facebook Audience Network SDK, which is not had here: no ad is ever filled.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
