package com.lanlavex.warhammer_radio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanlavex.warhammer_radio.MainApplication;

public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True when the default network is connected, though it may still have no internet access.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
