// Plain stand-in for the StartApp SDK, which is not had here: no ad is ever filled.
// The banner is an empty view.
package com.startapp.android.publish.banner;

import android.app.Activity;
import android.view.View;

public class Banner extends View {

    public Banner(Activity activity) {
        super(activity);
    }
}
