/*
 * Application subclass that initializes the Reprint library once, when the app process starts.
 */
package com.valbetix.a10cast;

import android.app.Application;

import com.github.ajalt.reprint.core.Reprint;

public class TenCastApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Reprint.initialize(this);
    }
}
