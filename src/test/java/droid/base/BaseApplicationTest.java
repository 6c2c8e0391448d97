/*
 * Checks two paths in BaseApplication under Robolectric. One is how updateLocale picks the app
 * locale from the language preferences. The other is how initFormats makes the date_format
 * preference switch InstallTimeProvider between day-first and month-first dates. Each preference
 * is written through PreferenceStore before the call that reads it.
 */
package droid.base;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import app.util.InstallTimeProvider;
import droid.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void localeIsSelectedThenDefaultThenSystemLanguage() {
        // When both keys are set, the selected language wins over the default.
        PreferenceStore.putString("selected_language", "de");
        PreferenceStore.putString("default_language", "fr");
        BaseApplication.updateLocale();
        assertEquals(new Locale("de"), BaseApplication.getLocale());

        // A selected value of a single space counts as unset, so the default "fr" applies.
        PreferenceStore.putString("selected_language", " ");
        BaseApplication.updateLocale();
        assertEquals(new Locale("fr"), BaseApplication.getLocale());

        // Without either key the system language is used; English keeps the system country.
        PreferenceStore.putString("selected_language", null);
        // Writing null for both keys leaves neither one in effect.
        PreferenceStore.putString("default_language", null);
        BaseApplication.updateLocale();
        Locale system = Resources.getSystem().getConfiguration().getLocales().get(0);
        assertEquals(system.getLanguage(), BaseApplication.getLocale().getLanguage());
        // Apart from English, the locale carries the language only, so its country is empty.
        assertEquals("en".equals(system.getLanguage()) ? system.getCountry() : "", BaseApplication.getLocale().getCountry());
    }

    @Test
    public void dateFormatSettingChoosesDayOrMonthFirst() {
        Calendar date = Calendar.getInstance();
        // 9 March at 7:05 has day and month that differ and both need a leading zero.
        date.set(2024, Calendar.MARCH, 9, 7, 5);

        // 0 puts the day first: 09-03-2024.
        PreferenceStore.putInt("date_format", 0);
        BaseApplication.getInstance().initFormats();
        assertEquals("09-03-2024", InstallTimeProvider.formatDate(date));
        assertEquals("09-03-2024 07:05", InstallTimeProvider.formatTimestamp(date.getTimeInMillis()));

        // 1 puts the month first: 03-09-2024.
        PreferenceStore.putInt("date_format", 1);
        BaseApplication.getInstance().initFormats();
        assertEquals("03-09-2024", InstallTimeProvider.formatDate(date));
        assertEquals("03-09-2024 07:05", InstallTimeProvider.formatTimestamp(date.getTimeInMillis()));
        // formatTime pads hour and minute to two digits, 7 and 5 giving "07:05", and the date
        // format leaves it unchanged.
        assertEquals("07:05", InstallTimeProvider.formatTime(7, 5));
    }
}
