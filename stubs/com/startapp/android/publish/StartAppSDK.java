// Plain stand-in for the StartApp SDK, which is not had here: no ad is ever filled.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {

    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
