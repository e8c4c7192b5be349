/*
 * Application class that calls AppInitializer.init with itself twice: after its base context is
 * attached, and at creation before the base class's onCreate.
 */
package com.obmefen.free.video;

import android.content.Context;

import unnamed.AppInitializer;
import unnamed.BaseApplication;

public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        AppInitializer.init(this);
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppInitializer.init(this);
    }
}
