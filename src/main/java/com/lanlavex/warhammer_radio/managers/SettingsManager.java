/*
 * Wraps one private SharedPreferences file named "settings" with typed get and put pairs for
 * String, int, boolean and long values. Each call fetches the preferences again from the stored
 * context. Every put commits with apply(), which updates the in-memory values at once and writes
 * them to disk in the background.
 */
package com.lanlavex.warhammer_radio.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {

    private Context mContext;
    private String mPrefName = "settings";

    public SettingsManager(Context context) {
        mContext = context;
    }

    /**
     * Returns defValue only when the key is absent; a stored value is returned even if it is an
     * empty string.
     */
    public String get(String key, String defValue) {
        SharedPreferences prefs = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public void put(String key, String value) {
        SharedPreferences prefs = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(key, value);
        prefEditor.apply();
    }

    /**
     * Reading a key that was stored with another type, such as a String, throws ClassCastException
     * instead of returning defValue.
     */
    public int get(String key, int defValue) {
        SharedPreferences prefs = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    /**
     * Because of apply(), a get that follows at once already sees the new value, even before it
     * reaches disk.
     */
    public void put(String key, int value) {
        SharedPreferences prefs = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt(key, value);
        prefEditor.apply();
    }

    public boolean get(String key, boolean defValue) {
        SharedPreferences prefs = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    public void put(String key, boolean value) {
        SharedPreferences prefs = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(key, value);
        prefEditor.apply();
    }

    /**
     * These are named getLong and putLong rather than get and put, so a call such as get(key, 5)
     * always resolves to the int version.
     */
    public long getLong(String key, long defValue) {
        SharedPreferences prefs = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        SharedPreferences prefs = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong(key, value);
        prefEditor.apply();
    }
}
