package droid.core.logging;

import android.util.Log;

/**
 * Writes the framework's diagnostic lines to the Android log, each tagged with the screen shown
 * last.
 */
public final class EventLogger {
    private static String screen = "";

    private EventLogger() {
    }

    public static void setScreen(String screenName) {
        screen = screenName;
    }

    public static void log(String message) {
        Log.i("EventLogger", "[" + screen + "] " + message);
    }

    public static void log(String key, String value) {
        log(key + " = " + value);
    }
}
