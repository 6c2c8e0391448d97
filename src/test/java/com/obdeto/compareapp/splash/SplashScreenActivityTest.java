/*
 * Exercises app launch. The manifest's launcher must resolve to SplashScreenActivity, which
 * finishes and hands over to CompareMeActivity in a new, cleared task. On the first launch with
 * the store installer, it creates the database tables, sets the installed flag, records the
 * install event, schedules an alarm and deletes a file left in the cache directory. A second
 * launch records no event. With another installer, the main activity finishes and starts
 * InvalidInstallationActivity, whose buttons open the feedback screen and the store page.
 * setInstaller and store are public static, so other tests can reuse them.
 */
package com.obdeto.compareapp.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.obdeto.compareapp.CompareMeActivity;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.database.CompareDatabase;
import com.obdeto.compareapp.photos.MyPhotosFragment;
import com.valrimex.library.plugins.DroidFeedbackActivity;

import droid.base.BaseApplication;
import droid.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sets the installer as the system reports it: install source info and installer name. */
    public static void setInstaller(Application app, String installer) {
        PackageManager pm = app.getPackageManager();
        // Both the shadow's install source info and the installer package name are set to the same
        // value, so both APIs report one installer.
        shadowOf(pm).setInstallSourceInfo(app.getPackageName(), installer, installer);
        pm.setInstallerPackageName(app.getPackageName(), installer);
    }

    /** A store app that handles market links. */
    public static ResolveInfo store() {
        // The package manager needs only an activityInfo carrying a package and a class name to
        // return this entry for a matching intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        return info;
    }

    /** Starts the manifest's launcher activity and returns the intent it hands over with. */
    private Intent launch() {
        // The query is limited to this package. Its first match must be the splash screen, which
        // also proves the manifest declares it as the launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        assertEquals(SplashScreenActivity.class.getName(), launcher.activityInfo.name);
        intent.setClassName(app, launcher.activityInfo.name);
        // The splash screen is built with the same launcher intent. Once posted work has run it
        // must be finishing, and the activity it started is read from the application's shadow.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startsDatabaseAndAlarmAndOpensMyPhotos() throws Exception {
        setInstaller(app, "com.android.vending");
        File cached = new File(app.getCacheDir(), "old.jpg");
        // The file is created here so the check after launch can show that launch removed it.
        assertTrue(cached.createNewFile());

        Intent next = launch();
        assertEquals(CompareMeActivity.class.getName(), next.getComponent().getClassName());
        // Masking keeps only the two task flags. Other flags may be present, but both of these
        // must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        SQLiteDatabase db = CompareDatabase.getDatabase(app);
        // sqlite_master is filtered to the three table names, so a count of 3 means each table
        // exists.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('USER_PHOTO', 'NOTES', 'CUSTOM_TAGS')", null)) {
            assertEquals(3, cursor.getCount());
        }
        assertTrue(PreferenceStore.getBoolean("app_installed", false));
        // BaseApplication.eventName holds the last recorded event name.
        assertEquals("Application_Installed", BaseApplication.eventName);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(!cached.exists());

        // The install event is recorded on the first launch only.
        BaseApplication.eventName = null;
        launch();
        assertEquals(null, BaseApplication.eventName);

        // The first hand-over intent is reused. The main activity then opens MyPhotosFragment in
        // its frame container by default.
        CompareMeActivity main = Robolectric.buildActivity(CompareMeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MyPhotosFragment);
    }

    @Test
    public void refusedInstallerLandsOnInvalidInstallation() {
        // Any installer other than the store triggers the refusal path.
        setInstaller(app, "com.example.sideloader");
        Intent next = launch();
        // A finished activity goes no further than onCreate.
        CompareMeActivity main = Robolectric.buildActivity(CompareMeActivity.class, next).create().get();
        assertTrue(main.isFinishing());
        // The main activity's own request for the invalid-installation screen is the next intent
        // in the application's queue.
        Intent invalid = shadowOf(app).getNextStartedActivity();
        assertEquals(InvalidInstallationActivity.class.getName(), invalid.getComponent().getClassName());

        InvalidInstallationActivity activity = Robolectric.buildActivity(InvalidInstallationActivity.class, invalid).setup().get();
        activity.findViewById(R.id.contact_us).performClick();
        // Contact us must open DroidFeedbackActivity.
        assertEquals(new ComponentName(app, DroidFeedbackActivity.class), shadowOf(app).getNextStartedActivity().getComponent());

        Uri store = Uri.parse("market://details?id=" + app.getPackageName());
        // The store ResolveInfo is registered for this exact ACTION_VIEW intent before the click,
        // so the intent has an activity to resolve to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), store());
        activity.findViewById(R.id.download_app).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Download must open the market details link carrying this app's own package id.
        assertEquals(store, opened.getData());
    }
}
