package droid.core.cleanup;

import com.google.gson.Gson;

/**
 * Holds the Gson shared by the app; clear drops it when an activity is destroyed, and the next
 * getGson builds a new one.
 */
public final class ActivityCleaner {
    private static Gson gson;

    private ActivityCleaner() {
    }

    public static synchronized Gson getGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    public static synchronized void clear() {
        gson = null;
    }
}
