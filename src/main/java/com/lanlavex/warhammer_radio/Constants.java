/*
 * Holds app-wide settings: UI timings in milliseconds, loop count, the JSON file names for the
 * music, saved music and wallpaper lists, and the two remote list URLs.
 */
package com.lanlavex.warhammer_radio;

import android.util.Base64;

public class Constants {
    public static final int SPLASH_DISPLAY_LENGTH = 2000;
    /**
     * Window in milliseconds within which a second back press in MainActivity exits.
     */
    public static final int EXIT_DELAY = 1000;
    public static final int SLIDESHOW_TIME = 30000;
    public static final int INTERSTITIAL_ADS_DELAY = 4000;

    public static final int LOOP_TIMES = 1000;

    public static final String SETTINGS_ASSETS_MUSIC_FILE = "music110.json";
    public static final String SETTINGS_ASSETS_MUSIC_SAVED_FILE = "music110_saved.json";
    public static final String SETTINGS_ASSETS_IMAGES_FILE = "wallpapers110.json";

    /**
     * Both URLs are Base64-decoded once when the class loads; flag 0 is Base64.DEFAULT.
     */
    public static final String SETTINGS_AUDIO_URL = new String(Base64.decode("aHR0cDovL2NyeXB0LW9ubGluZS5ydS9kYXRhL3JhZGlvLXdhcmhhbW1lci9tdXNpYzExMC5qc29u", 0));
    public static final String SETTINGS_IMAGE_URL = new String(Base64.decode("aHR0cDovL2NyeXB0LW9ubGluZS5ydS9kYXRhL3JhZGlvLXdhcmhhbW1lci93YWxscGFwZXJzMTEwLmpzb24=", 0));
}
