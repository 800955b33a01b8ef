/*
 * Reads screen width and height in pixels from the default display's metrics and converts dp to
 * pixels using the screen density. When the caller passes a null context, the application context
 * is used instead.
 */
package com.lanlavex.warhammer_radio.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lanlavex.warhammer_radio.MainApplication;

public class WindowUtils {

    public static int getWidthScreen(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.widthPixels;
    }

    public static int getHeightScreen(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.heightPixels;
    }

    /**
     * Null context falls back to MainApplication's context, so callers without an activity still
     * get metrics.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        Context c = context;
        if (c == null) {
            c = MainApplication.getContext();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Multiplies by density and rounds. For example, 50 dp at density 2.75 gives 137.5, which
     * rounds to 138 px.
     */
    public static int dpToPx(int dp) { //dp -> 50, 75,...
        float scale = MainApplication.getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

}
