package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Date;

import droid.base.BaseApplication;

/**
 * Formats dates and times in the date format chosen in settings, judges timestamps against the
 * current time, and tells when the app was installed.
 */
public final class InstallTimeProvider {
    /** A timestamp no older than this counts as recent. */
    private static final long RECENT_MILLIS = 24L * 60 * 60 * 1000;

    private InstallTimeProvider() {
    }

    /**
     * When the app was first installed, or 0 when the package cannot be read.
     */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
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
