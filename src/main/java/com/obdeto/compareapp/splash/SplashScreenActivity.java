/*
 * Shows no layout. onCreate opens the CompareDatabase, and startMainActivity then does the launch
 * work and hands over to CompareMeActivity. Along the way it reports the installer package once,
 * schedules the date-change alarm and clears the cache. It then starts the main screen in a fresh
 * task and finishes itself.
 */
package com.obdeto.compareapp.splash;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import droid.prefs.PreferenceStore;
import app.util.FileUtils;

import com.obdeto.compareapp.CompareMeActivity;
import com.obdeto.compareapp.database.CompareDatabase;
import com.obdeto.compareapp.receiver.ReminderRegisterReceiver;

import droid.base.BaseActivity;
import droid.base.BaseApplication;

public class SplashScreenActivity extends BaseActivity
{


	private void startMainActivity(){
		// report the installer source once, on first launch
		if(!PreferenceStore.getBoolean("app_installed", false)){
			PackageManager pm = getPackageManager();
			try{
				ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
				String installerPackageName = pm.getInstallerPackageName(ai.packageName);
				logEvent("Application_Installed", "Application", installerPackageName);
				// Set only after the event is logged. If the lookup fails, the flag stays false
				// and the report is tried again on the next launch.
				PreferenceStore.putBoolean("app_installed", true);
			}catch(Exception ignore){
			}
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		ReminderRegisterReceiver.scheduleDateChangeAlarm(this, alarmManager);
		FileUtils.clearCache(this);
		Intent mainIntent = new Intent(this, CompareMeActivity.class);
		// NEW_TASK together with CLEAR_TASK removes this splash from the back stack, so pressing
		// back on the main screen does not return here.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(mainIntent);
		finish();
	}


	@Override
	public void restoreSettings(){

	}


	@Override
	public void bindViews(){

	}


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.setup(savedInstanceState, this);
		CompareDatabase.getDatabase(BaseApplication.getInstance());
		startMainActivity();
	}


	@Override
	public void setListeners(){

	}
}
