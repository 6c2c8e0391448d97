/*
 * Checks that the navigation list follows the JVM default locale. A German default yields ten
 * items with home workouts fifth, and a Japanese default yields nine items without it. Because
 * each test changes a global default, the starting locale is saved and put back after every test.
 */
package com.obdeto.compareapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdeto.compareapp.R;

import droid.framework.core.model.NavigationItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NavigationItemsTest {
    /**
     * Read when the test instance is built, before the test body runs, so restoreLocale always has
     * the starting locale to return to.
     */
    private final Locale original = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(original);
    }

    /**
     * Reduces the items to their ids in list order, so positions and membership can be asserted on
     * plain integers.
     */
    private static List<Integer> ids(ArrayList<NavigationItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (NavigationItem item : items)
            ids.add(item.getId());
        return ids;
    }

    @Test
    public void homeWorkoutsEntryOnlyForSupportedLanguages() {
        Locale.setDefault(Locale.GERMAN);
        List<Integer> german = ids(NavigationItems.buildNavigationItems(RuntimeEnvironment.getApplication()));
        assertEquals(10, german.size());
        // Index 4 is the fifth entry, so four items come before home workouts.
        assertEquals(R.id.navigation_home_workouts, (int) german.get(4));

        Locale.setDefault(Locale.JAPANESE);
        List<Integer> japanese = ids(NavigationItems.buildNavigationItems(RuntimeEnvironment.getApplication()));
        assertEquals(9, japanese.size());
        assertFalse(japanese.contains(R.id.navigation_home_workouts));

        // An upper-case code is accepted here, while Japanese is rejected, which matches the
        // nine-item list.
        assertTrue(NavigationItems.isSupportedLanguage("TR"));
        assertFalse(NavigationItems.isSupportedLanguage("ja"));
    }
}
