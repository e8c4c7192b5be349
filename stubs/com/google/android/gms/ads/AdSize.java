// Plain stand-in for Google Mobile Ads (AdMob), which is not had here: no ad is ever filled.
package com.google.android.gms.ads;

public enum AdSize {
    SMART_BANNER
}
