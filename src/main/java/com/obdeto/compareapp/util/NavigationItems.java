/*
 * Builds the ordered list of drawer entries, each with an id, an icon, a localized title and an
 * optional screen class. The home-workouts entry is included only when the device language is one
 * isSupportedLanguage accepts.
 */
package com.obdeto.compareapp.util;

import android.content.Context;

import droid.framework.core.model.NavigationItem;

import com.valrimex.library.plugins.DroidFeedbackActivity;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.tags.TagsFragment;
import com.obdeto.compareapp.photos.MyPhotosFragment;
import com.obdeto.compareapp.photos.RandomPhotoFragment;
import com.obdeto.compareapp.tools.notes.NotesFragment;

import java.util.ArrayList;
import java.util.Locale;

public class NavigationItems {


    /**
     * Entries are added in a fixed order, and the list order is the order of the items. Settings,
     * rate, share, exit and home workouts carry a null class, while the screens and feedback carry
     * a fragment or activity class.
     */
    public static ArrayList<NavigationItem> buildNavigationItems(Context context) {
        ArrayList<NavigationItem> items = new ArrayList<>();
        items.add(new NavigationItem(R.id.navigation_photos, R.drawable.ic_my_photos, context.getString(R.string.title_my_photos), MyPhotosFragment.class));
        items.add(new NavigationItem(R.id.navigation_random, R.drawable.ic_random, context.getString(R.string.title_random), RandomPhotoFragment.class));
        items.add(new NavigationItem(R.id.navigation_notes, R.drawable.ic_notes, context.getString(R.string.title_notes), NotesFragment.class));
        items.add(new NavigationItem(R.id.navigation_tags, R.drawable.ic_tags, context.getString(R.string.title_tags), TagsFragment.class));
        // Locale.getLanguage returns the lowercase ISO language code. For example, a German device
        // gives "de" and gets the entry, while "ja" does not.
        if (isSupportedLanguage(Locale.getDefault().getLanguage())) {
            items.add(new NavigationItem(R.id.navigation_home_workouts, R.drawable.ic_home_workouts, context.getString(R.string.label_home_workouts), null));
        }
        items.add(new NavigationItem(R.id.navigation_settings, R.drawable.ic_settings, context.getString(R.string.title_settings), null));
        items.add(new NavigationItem(R.id.navigation_feedback, R.drawable.ic_feedback, context.getString(R.string.title_contact_us), DroidFeedbackActivity.class));
        items.add(new NavigationItem(R.id.navigation_rate_app, R.drawable.ic_rate_app, context.getString(R.string.title_rate_app), null));
        items.add(new NavigationItem(R.id.navigation_share, R.drawable.ic_share, context.getString(R.string.label_share), null));
        items.add(new NavigationItem(R.id.navigation_exit, R.drawable.ic_exit, context.getString(R.string.title_exit), null));
        return items;
    }


    /**
     * Compares the code, ignoring case, with twelve language codes. The argument must not be null,
     * because equalsIgnoreCase is called on it.
     */
    public static boolean isSupportedLanguage(String locale) {
        return locale.equalsIgnoreCase("en") ||
                locale.equalsIgnoreCase("de") ||
                locale.equalsIgnoreCase("ru") ||
                locale.equalsIgnoreCase("fr") ||
                locale.equalsIgnoreCase("es") ||
                locale.equalsIgnoreCase("it") ||
                locale.equalsIgnoreCase("hu") ||
                locale.equalsIgnoreCase("pl") ||
                locale.equalsIgnoreCase("pt") ||
                locale.equalsIgnoreCase("nl") ||
                locale.equalsIgnoreCase("th") ||
                locale.equalsIgnoreCase("tr");
    }

}
