/*
 * Keeps the app's int, long, boolean and String settings behind static getters and setters over
 * one private SharedPreferences file. Every method reads the static preferences field. That field
 * stays null until init sets it, so any get or put called before init throws a
 * NullPointerException.
 */
package droid.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file so they survive restarts. init must run
 * once, from the application's onCreate, before any value is read or written.
 */
public final class PreferenceStore {
    private static SharedPreferences preferences;

    private PreferenceStore() {
    }

    public static void init(Context context) {
        // Using the application context means the stored instance does not hold on to an activity
        // that passed itself in.
        preferences = context.getApplicationContext().getSharedPreferences("droid_preferences", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        // apply changes the in-memory values at once and writes them to disk in the background. A
        // get right after sees the new value, and the call does not wait for the write.
        preferences.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
