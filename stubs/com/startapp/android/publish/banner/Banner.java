// Plain stand-in for the StartApp SDK, which is not had here: no ad is ever filled.
// The banner is an empty view with no height, as an unfilled banner has none.
package com.startapp.android.publish.banner;

import android.app.Activity;
import android.view.View;

public class Banner extends View {

    public Banner(Activity activity) {
        super(activity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }
}
