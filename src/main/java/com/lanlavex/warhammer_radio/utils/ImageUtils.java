/*
 * Image helpers built on Android system services. They read an image's pixel size, set a file as
 * the wallpaper, and queue a download into the public Downloads folder through DownloadManager.
 * saveToDesktop chains the last two. It calls save to get the target path, then registers a
 * broadcast receiver that waits for a completed download of the same URL before setting that file
 * as the wallpaper. save returns as soon as the request is queued, so the file at its path may not
 * exist yet.
 */
package com.lanlavex.warhammer_radio.utils;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.lanlavex.warhammer_radio.MainApplication;

import java.io.File;
import java.util.Locale;

public class ImageUtils {

    /**
     * A plain holder whose fields are filled from BitmapFactory's reported bounds.
     */
    public static class Size {
        public int width = 0;
        public int height = 0;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static Size getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is parsed. decodeFile allocates no bitmap and
        // just fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        return new Size(imageWidth, imageHeight);
    }

    /**
     * Returns false on any exception from decoding or setBitmap, and only logs the cause.
     */
    public static boolean addToDesktop(final String path) {
        Context c = MainApplication.getContext();
        try {
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(c);
            myWallpaperManager.setBitmap(BitmapFactory.decodeFile(new File(path).getAbsolutePath()));
        } catch (Exception e) {
            Logger.e("Error add image to desktop: " + path + ", " + e.toString());
            return false;
        }
        return true;
    }

    public static String save(final String url) {
        Context c = MainApplication.getContext();
        String savePath = "";
        try {
            Uri uri = Uri.parse(url);
            String fileName = uri.getLastPathSegment();
            // For last segment "pic.jpg" this gives ".jpg". A name without a dot makes
            // substring(-1) throw, so the catch below returns "".
            String fileExt = fileName.substring(fileName.lastIndexOf("."));
            // The name comes from the URL's hash, so the same URL always maps to the same file.
            // For example, hashCode -123 with ".jpg" gives "123.jpg".
            String formattedFileName = String.format(Locale.getDefault(), "%d%s", Math.abs(url.hashCode()), fileExt);
            // Built to match the destination set on the request below, so the caller can find the
            // file once the download finishes.
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + "/" + formattedFileName;
            DownloadManager.Request requestDownload = new DownloadManager.Request(uri);
            requestDownload.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, formattedFileName);
            // The notification is shown while the download runs and stays after it completes.
            requestDownload.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            requestDownload.allowScanningByMediaScanner();
            DownloadManager manager = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(requestDownload);
        } catch (Exception e) {
            // Resets the path so every failure returns "" even if savePath was already built.
            savePath = "";
            Logger.e("Error saving image " + e.toString());
        }
        return savePath;
    }

    /**
     * Reacts to the first ACTION_DOWNLOAD_COMPLETE broadcast of a download of this url, then
     * unregisters. If save returned "", addToDesktop gets "" and returns false.
     */
    public static void saveToDesktop(final String url) {
        final Context c = MainApplication.getContext();
        final String savedPath = save(url);
        try {
            c.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Defaults to -1 when the extra is missing, and the query then matches no row.
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    Cursor cursor = ((DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(id));
                    // Completions of other downloads fail this URI comparison, so the receiver
                    // ignores them and stays registered.
                    boolean isThisDownload = cursor.moveToFirst() && url.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
                    cursor.close();
                    if (!isThisDownload) return;
                    // The boolean result is ignored. A failure is only visible in the log written
                    // by addToDesktop.
                    ImageUtils.addToDesktop(savedPath);
                    try {
                        // Unregistering only after a matching download stops later completions of
                        // the same URL from setting the wallpaper again.
                        c.unregisterReceiver(this);
                    } catch (Exception e) {
                        Logger.e("Error unregister save image receiver " + e.toString());
                    }
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
            Logger.e("Error register save image receiver " + e.toString());
        }
    }
}
