package app.util;

import java.util.Calendar;
import java.util.Date;

import droid.base.BaseApplication;

/**
 * Formats dates and times in the date format chosen in settings, and judges timestamps against
 * the current time.
 */
public final class InstallTimeProvider {
    /** A timestamp no older than this counts as recent. */
    private static final long RECENT_MILLIS = 24L * 60 * 60 * 1000;

    private InstallTimeProvider() {
    }

    public static String formatDate(Calendar calendar) {
        return BaseApplication.getInstance().getDateFormat().format(calendar.getTime());
    }

    public static String formatTime(Calendar calendar) {
        return BaseApplication.getInstance().getTimeFormat().format(calendar.getTime());
    }

    public static String formatTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return formatTime(calendar);
    }

    public static String formatTimestamp(long timestamp) {
        return BaseApplication.getInstance().getDateTimeFormat().format(new Date(timestamp));
    }

    public static boolean isFutureDate(long timestamp) {
        return timestamp > System.currentTimeMillis();
    }

    public static boolean isRecent(long timestamp) {
        long age = System.currentTimeMillis() - timestamp;
        return age >= 0 && age < RECENT_MILLIS;
    }
}
