/*
 * Runs app-wide setup when the process starts: AppInitializer.init first, then the AppStartup
 * instance's start.
 */
package com.dalneza.typography;

import android.app.Application;

import unnamed.AppInitializer;
import unnamed.AppStartup;

public class mApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
        AppStartup.getInstance(this)
                .start();
    }
}
