/*
 * Application setup that turns off banner and interstitial ads, records AppTheme as the selected
 * theme at every start, and closes the app database on termination.
 */
package com.obdeto.compareapp;

import com.obdeto.compareapp.database.CompareDatabase;
import droid.prefs.PreferenceStore;
import droid.base.BaseApplication;

public class CompareMeApplication extends BaseApplication {

    @Override
    public void onConfigReady() {

    }

    @Override
    public boolean isBannerEnabled() {
        return false;
    }

    @Override
    public boolean isInterstitialEnabled() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This overwrites any previously stored theme on each launch.
        PreferenceStore.putInt("selected_theme", R.style.AppTheme);
    }

    @Override
    public void onTerminate() {
        CompareDatabase.closeDatabase();
        super.onTerminate();
    }
}
