/*
 * Robolectric tests of the settings screen. Picking spinner items stores the units, date format
 * and sync interval, and a new instance of the screen shows them. Picking a language stores its
 * code, recreates the activity in that locale, and makes back return RESULT_FIRST_USER. The
 * reminder switch writes enable_reminders, and the privacy entry opens PrivacyPolicyActivity. The
 * locale and SettingsActivity.localeChanged are both static, so resetLocale runs after every test
 * to restore English and clear the flag.
 */
package com.obdeto.compareapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obdeto.compareapp.R;
import com.obdeto.compareapp.policy.PrivacyPolicyActivity;
import com.valrimex.library.widgets.basic.DroidSpinner;

import droid.base.BaseApplication;
import droid.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void resetLocale() {
        // BaseApplication keeps the locale in a static field; put English back for later tests.
        PreferenceStore.putString("selected_language", "en");
        // updateLocale reapplies the language from storage, so the preference has to be written
        // first.
        BaseApplication.updateLocale();
        // The flag is static. Without this reset, a language change in one test would still be set
        // in the next.
        SettingsActivity.localeChanged = false;
    }

    /** Picks an item the way the spinner's drop-down does. */
    private static void pick(DroidSpinner spinner, int position) {
        // The drop-down list is bypassed and onItemClick is called directly, with null parent and
        // view and the position also used as the id. Idling runs whatever the selection posts to
        // the main looper.
        spinner.onItemClick(null, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unitAndDateFormatChangesAreStoredAndShownOnReturn() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        pick((DroidSpinner) activity.findViewById(R.id.weight_unit), 1);
        pick((DroidSpinner) activity.findViewById(R.id.waist_unit), 1);
        pick((DroidSpinner) activity.findViewById(R.id.date_format), 1);
        // Each spinner is moved to its second item. The checks below show what that item means for
        // each setting.
        pick((DroidSpinner) activity.findViewById(R.id.sync_interval), 1);
        assertEquals(1, PreferenceStore.getInt("default_weight_unit", 0));
        assertEquals(1, PreferenceStore.getInt("default_waist_unit", 0));
        // The date format is read back through the BaseApplication singleton as a pattern. Item 1
        // of date_format is "MM-dd-yyyy".
        assertEquals("MM-dd-yyyy", BaseApplication.getInstance().getDateFormat().toPattern());
        // The first instance is torn down completely before the second is built, so the second
        // must take its values from storage rather than from the first instance's views.
        controller.pause().stop().destroy();

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Both unit spinners were set to item 1. That item reads "lb" for weight but "cm" for
        // waist.
        assertEquals("lb", ((DroidSpinner) again.findViewById(R.id.weight_unit)).getText().toString());
        assertEquals("cm", ((DroidSpinner) again.findViewById(R.id.waist_unit)).getText().toString());
        assertEquals("MM-dd-yyyy", ((DroidSpinner) again.findViewById(R.id.date_format)).getText().toString());
        assertEquals("Weekly", ((DroidSpinner) again.findViewById(R.id.sync_interval)).getText().toString());
    }

    @Test
    public void languageChangeStoresLanguageAndReturnsRecreateResult() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity first = controller.get();
        String[] codes = first.getResources().getStringArray(R.array.language_list);
        // Guards the resource array. The rest of the test relies on position 1 being "de".
        assertEquals("de", codes[1]);
        pick((DroidSpinner) first.findViewById(R.id.default_language), 1);
        assertEquals("de", PreferenceStore.getString("selected_language", null));

        // The same controller now returns a different object, which shows that the language pick
        // recreated the activity.
        SettingsActivity recreated = controller.get();
        assertNotSame(first, recreated);
        assertEquals("de", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Deutsch", ((DroidSpinner) recreated.findViewById(R.id.default_language)).getText().toString());
        // The recreated screen speaks German.
        assertEquals("Einstellungen", ((TextView) recreated.findViewById(R.id.toolbar_title)).getText().toString());

        recreated.onBackPressed();
        assertTrue(recreated.isFinishing());
        // After a language change, pressing back finishes the activity with RESULT_FIRST_USER
        // rather than an ordinary result.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(recreated).getResultCode());
    }

    @Test
    public void remindersSwitchAndPrivacyPolicyEntry() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // reminderSwitch is reached as a field of the activity. The default passed to getBoolean
        // below is true, so reading false can only come from the stored value.
        activity.reminderSwitch.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, PreferenceStore.getBoolean("enable_reminders", true));

        activity.findViewById(R.id.privacy_policy).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
    }
}
