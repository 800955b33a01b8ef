/*
 * Downloads an image over HTTP with AsyncHttpClient, copies the received file into the app's
 * internal files directory, then either shows the saved path in a toast or sets the copy as the
 * wallpaper. The download callbacks run later, so both download methods return before anything is
 * saved. The toast helpers carry every success and error message to the user. They log any
 * exception thrown by Toast instead of passing it on.
 */
package com.lanlavex.warhammer_radio.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Date;

public class BaseUtils {

    public static void imageSave(final Activity activity, String url) {
        int fileNamePosition = url.lastIndexOf('/');
        final String imageName = fileNamePosition >= 0 ? url.substring(fileNamePosition) : url;
        Logger.d("Saving image " + url);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The handler downloads the body into a File handed to onSuccess, and the copy step below
        // moves it to its lasting place.
        httpClient.get(url, new FileAsyncHttpResponseHandler(activity) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                BaseUtils.toast(activity, R.string.error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                final String savePath = MainApplication.getContext().getFilesDir() + imageName;
                Logger.d("Saving to " + savePath);
                // FileUtils.copy returns false on any exception, which turns into the generic
                // error toast rather than the saved-to message.
                if (FileUtils.copy(file, new File(savePath))) {
                    BaseUtils.toast(activity, activity.getString(R.string.saved_to) + " " + savePath);
                } else {
                    BaseUtils.toast(activity, R.string.error);
                }
            }
        });
    }

    public static void imageSaveAndDesktop(final Activity activity, String url) {
        int fileNamePosition = url.lastIndexOf('/');
        final String imageName = fileNamePosition >= 0 ? url.substring(fileNamePosition) : url;
        // Any string without "http" in it (which also covers "https") is treated as a local file
        // path. It goes straight to the wallpaper step with no download.
        if (!url.contains("http")) {       //this not url but path to image
            imageToDesktop(activity, url);
            return;
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(url, new FileAsyncHttpResponseHandler(activity) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                BaseUtils.toast(activity, R.string.error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                final String savePath = MainApplication.getContext().getFilesDir() + imageName;
                Logger.d("Saving to " + savePath);
                if (FileUtils.copy(file, new File(savePath))) {
                    // The wallpaper is set from the internal copy, not from the handler's
                    // downloaded file.
                    imageToDesktop(activity, savePath);
                } else {
                    BaseUtils.toast(activity, R.string.error);
                }
            }
        });
    }

    /**
     * Uses the application context for WallpaperManager and the activity only for toasts. Any
     * exception from decoding or setBitmap is logged and shown as the error toast.
     */
    public static void imageToDesktop(Activity activity, final String path) {
        Context c = MainApplication.getContext();
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(c);
        try {
            myWallpaperManager.setBitmap(BitmapFactory.decodeFile(new File(path).getAbsolutePath()));
            // Not wrapped by the toast helper. An exception here falls into the catch below, so
            // the user then sees the error toast instead.
            Toast.makeText(activity, R.string.success, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e("Error image to desktop: " + path + ", " + e.toString());
            BaseUtils.toast(activity, R.string.error);
        }
    }

    /**
     * Any exception from Toast is logged through Logger.e and never rethrown, so callers inside
     * network callbacks are not interrupted.
     */
    public static void toast(Activity activity, int resId) {
        try {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public static void toast(Activity activity, String text) {
        try {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Milliseconds since the epoch, the same value as System.currentTimeMillis().
     */
    public static long getCurrentTime() {
        return new Date().getTime();
    }
}
