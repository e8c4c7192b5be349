// Plain stand-in for the Facebook Audience Network SDK, which is not had here: no ad is ever filled.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
