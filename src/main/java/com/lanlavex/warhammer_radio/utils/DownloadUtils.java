/*
 * Downloads a URL asynchronously with AsyncHttpClient, copies the received file to savePath, and
 * reports the outcome through an optional ILoadListener. The target name is saveFileName when
 * given, otherwise the last path segment of the URL. Each call triggers exactly one of onSuccess
 * or onFailure on the listener, if one is set.
 */
package com.lanlavex.warhammer_radio.utils;

import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.interfaces.ILoadListener;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public class DownloadUtils {

    public static void load(final String url, final String savePath, String saveFileName, final ILoadListener listener) {
        Logger.d("Loading url " + url);
        final Context c = MainApplication.getContext();
        Uri uri = Uri.parse(url);
        final String fileName = uri.getLastPathSegment();
        // For url ".../cfg/radio.json", savePath "/data/x" and saveFileName null, this gives
        // "/data/x/radio.json". The directory is not created here, so it must already exist.
        final String copyPath = savePath + "/" + (saveFileName == null ? fileName : saveFileName);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setLoggingEnabled(true);
        // The application context is used, so the download does not hold on to any activity.
        httpClient.get(url, new FileAsyncHttpResponseHandler(c) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Logger.e("Error loadConfig file " + url + ", " + throwable.toString());
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // A failed copy is reported through the same onFailure as a network error, so the
                // listener cannot tell the two apart.
                if (FileUtils.copy(file, new File(copyPath))) {
                    Logger.d("Saved url " + url + " to " + copyPath);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    Logger.e("Error copy saved url " + url + " to " + copyPath);
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }
        });
    }
}
