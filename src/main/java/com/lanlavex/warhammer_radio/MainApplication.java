/*
 * Initializes crash reporting, analytics and the ads SDK when the process starts, and exposes
 * process-wide static state: the application context, the activity that last registered itself,
 * and the broadcast action string that MainActivity's receiver filters on.
 */
package com.lanlavex.warhammer_radio;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class MainApplication extends MultiDexApplication {

    private static Context sContext;
    private static Activity sCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Set only here, so getContext returns null until the Application's onCreate has run.
        MainApplication.sContext = getApplicationContext();

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(MainApplication.sContext);

        MobileAds.initialize(this, getString(R.string.admob_app_id));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public static Context getContext() {
        return MainApplication.sContext;
    }

    /**
     * MainActivity and FullscreenActivity call this from onCreate; each call overwrites the
     * previous value and keeps a static reference to the activity.
     */
    public static void setCurrentActivity(Activity currentActivity) {
        MainApplication.sCurrentActivity = currentActivity;
    }

    public static Activity getCurrentActivity() {
        return MainApplication.sCurrentActivity;
    }

    public static String getBroadcastAction() {
        return getContext().getPackageName() + ".servicevkbroadcast";
    }
}
