/*
 * Each call fetches the default SharedPreferences again and reads or writes one key, so values are
 * shared with any other code using that file.
 */
package com.tallevex.meditation.music.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default preferences.
 */
public class SharedPrefsUtils {

    /**
     * defaultValue is returned when the key is absent.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Null when the key was never saved.
     */
    public static String getStringPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void setStringPreference(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
