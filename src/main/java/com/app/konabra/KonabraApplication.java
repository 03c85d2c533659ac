package com.app.konabra;

import android.app.Application;

import com.facebook.FacebookSdk;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Starts what the screens need before any of them opens: the Facebook SDK (LoginButton and
 * LoginManager) and Calligraphy (every screen wraps its context with it).
 */
public class KonabraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().build());
    }
}
