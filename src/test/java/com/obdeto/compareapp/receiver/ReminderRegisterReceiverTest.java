/*
 * Checks the daily reminder chain. Launching the splash screen schedules an alarm for the next
 * local midnight, whose PendingIntent is an immutable broadcast to ReminderRegisterReceiver.
 * Firing that alarm posts a notification only while enable_reminders is true. After a fire, an
 * alarm is set again for the following midnight. fireScheduledAlarm sends the pending intent by
 * hand and idles the main looper, so the receiver has run before anything is asserted.
 */
package com.obdeto.compareapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import com.obdeto.compareapp.R;
import com.obdeto.compareapp.splash.SplashScreenActivity;

import droid.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderRegisterReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Computes the start of tomorrow in the default time zone. It adds one day to now, then zeroes
     * the hour, minute, second and millisecond. For example, 15:42:10.500 on one day gives
     * 00:00:00.000 on the next.
     */
    private static long nextMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void launchSchedulesAlarmForNextDateChange() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // The trigger time is compared for exact equality, so the scheduled time must fall on the
        // first millisecond of the next day.
        assertEquals(nextMidnight(), alarm.getTriggerAtMs());
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertTrue(shadowOf(alarm.operation).isImmutable());
        // Both checks go through the pending intent's saved intent. It must be a broadcast, it
        // must be immutable, and its explicit component must be the receiver class.
        assertEquals(ReminderRegisterReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private void fireScheduledAlarm() throws PendingIntent.CanceledException {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // Sending the pending intent delivers the broadcast just as the alarm would. Idling the
        // looper lets the receiver finish before the checks.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reminderPostedOnlyWhileEnabledAndNextAlarmSet() throws Exception {
        PreferenceStore.putBoolean("enable_reminders", false);
        // The alarm is scheduled directly through the receiver's static helper, so this test needs
        // no activity.
        ReminderRegisterReceiver.scheduleDateChangeAlarm(app, alarmManager);
        fireScheduledAlarm();
        // With reminders disabled, firing the alarm posts nothing.
        assertEquals(0, shadowOf(notificationManager).size());

        PreferenceStore.putBoolean("enable_reminders", true);
        // The second fire uses whichever alarm is next at that point. With reminders enabled, it
        // leaves exactly one notification.
        fireScheduledAlarm();
        assertEquals(1, shadowOf(notificationManager).size());
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.reminder_title), notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification must open SplashScreenActivity, as the component of its content
        // intent shows.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The receiver set the alarm for the following change of date again.
        assertEquals(nextMidnight(), shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs());
    }
}
