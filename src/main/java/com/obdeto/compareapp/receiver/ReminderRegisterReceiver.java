/*
 * Broadcast receiver that schedules and handles its own alarm. scheduleDateChangeAlarm points a
 * one-shot RTC_WAKEUP alarm at this receiver for the next local midnight. Each onReceive posts the
 * reminder notification if enabled and then schedules again, which keeps the chain going. Request
 * code 0 with the same intent makes each new PendingIntent match the earlier one. The notification
 * opens SplashScreenActivity.
 */
package com.obdeto.compareapp.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import droid.prefs.PreferenceStore;

import com.obdeto.compareapp.R;
import com.obdeto.compareapp.splash.SplashScreenActivity;

import java.util.Calendar;

/**
 * Woken by an alarm at each change of date. Posts the daily reminder to take a progress photo while
 * "enable_reminders" is on, then sets the alarm for the next change of date.
 */
public class ReminderRegisterReceiver extends BroadcastReceiver
{
	private static final String CHANNEL_ID = "daily_reminder";
	/**
	 * A fixed id means a new reminder replaces an earlier unread one instead of stacking beside
	 * it.
	 */
	private static final int NOTIFICATION_ID = 1001;


	/**
	 * Sets one alarm for the next local midnight. Scheduling again replaces the earlier alarm,
	 * because the PendingIntent is the same.
	 */
	public static void scheduleDateChangeAlarm(Context context, AlarmManager alarmManager){
		Intent intent = new Intent(context, ReminderRegisterReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, getPendingIntentFlags());
		Calendar calendar = Calendar.getInstance();
		// Adding a day before zeroing the time fields means a call at 23:59 or at 00:00:30 still
		// targets the coming midnight, never one already past.
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}


	private static int getPendingIntentFlags(){
		// FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
		// From Android 12 a PendingIntent must state its mutability.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.FLAG_UPDATE_CURRENT;
	}


	@Override
	public void onReceive(Context context, Intent intent){
		// Reminders default to on, as in SettingsActivity.
		if(PreferenceStore.getBoolean("enable_reminders", true)){
			showReminder(context);
		}
		// The next alarm is set even while reminders are off, so turning them back on takes effect
		// at the next midnight without any new scheduling call.
		scheduleDateChangeAlarm(context, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}


	private void showReminder(Context context){
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist from API 26. Creating the same channel id again on every
		// reminder only updates its name and description.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(context.getString(R.string.reminder_channel_description));
			manager.createNotificationChannel(channel);
		}
		Intent openIntent = new Intent(context, SplashScreenActivity.class);
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent, getPendingIntentFlags());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification_reminder)
				.setContentTitle(context.getString(R.string.reminder_title))
				.setContentText(context.getString(R.string.reminder_message))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
