// Stand-in for Crashlytics, which no registry here serves: crash reports and log lines go to
// logcat instead of a server.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal report", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
