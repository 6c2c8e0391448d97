/*
 * Robolectric tests for CompareMeActivity's navigation drawer. Setup sets the installer and builds
 * the activity through a shared controller. The idle helper steps the looper in 16 ms frames and
 * calls computeScroll so drawer slides complete. The tap helper opens the drawer and clicks the
 * group row with a given id, as a user would. The first test matches rows to NavigationItems and
 * follows screen switches, recreation and back presses. The second follows the entries that start
 * an activity, open the share sheet, open a store link or ask first.
 */
package com.obdeto.compareapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.obdeto.compareapp.photos.MyPhotosFragment;
import com.obdeto.compareapp.photos.RandomPhotoFragment;
import com.obdeto.compareapp.settings.SettingsActivity;
import com.obdeto.compareapp.splash.SplashScreenActivityTest;
import com.obdeto.compareapp.tags.TagsFragment;
import com.obdeto.compareapp.tools.notes.NotesFragment;
import com.obdeto.compareapp.util.NavigationItems;
import com.valrimex.library.plugins.DroidFeedbackActivity;

import droid.framework.core.adapter.NavigationAdapter;
import droid.framework.core.model.NavigationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompareMeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CompareMeActivity> controller;

    @Before
    public void start() {
        SplashScreenActivityTest.setInstaller(app, "com.android.vending");
        controller = Robolectric.buildActivity(CompareMeActivity.class).setup();
        // Lets the startup work posted during setup finish before any test reads the screen.
        idle();
    }

    /** Runs the main looper for a second; each 16 ms frame moves the drawer's slide on, as drawing does. */
    private void idle() {
        // 60 frames of 16 ms come to 960 ms. computeScroll advances the drawer's scroller one step
        // per frame, the work a draw pass does.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            controller.get().drawerLayout.computeScroll();
        }
    }

    /** Opens the drawer and taps the entry with this id, as a user does. */
    private CompareMeActivity tap(int menuId) {
        CompareMeActivity activity = controller.get();
        activity.drawerLayout.openDrawer(Gravity.START);
        idle();
        ExpandableListView list = activity.findViewById(R.id.navigation_view);
        NavigationAdapter adapter = (NavigationAdapter) list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (adapter.getGroup(i).getId() == menuId) {
                // ExpandableListView positions count header rows first, so the flat position is i
                // plus the header count, and the menu id is passed as the row id.
                list.performItemClick(adapter.getGroupView(i, false, null, list), i + list.getHeaderViewsCount(), menuId);
            }
        }
        idle();
        return activity;
    }

    private Fragment screen() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void drawerListsEveryEntryAndSwitchesScreens() {
        CompareMeActivity activity = controller.get();
        ExpandableListView list = activity.findViewById(R.id.navigation_view);
        NavigationAdapter adapter = (NavigationAdapter) list.getExpandableListAdapter();
        List<NavigationItem> items = NavigationItems.buildNavigationItems(activity);
        // No item has children, so each item is one group and the counts match one to one.
        assertEquals(items.size(), adapter.getGroupCount());
        for (int i = 0; i < items.size(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            assertEquals(items.get(i).getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
            // getCreatedFromResId gives the resource the drawable was loaded from, so each row's
            // icon must come from its item's icon id.
            assertEquals(items.get(i).getIcon(), shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
        assertTrue(screen() instanceof MyPhotosFragment);

        tap(R.id.navigation_random);
        assertTrue(screen() instanceof RandomPhotoFragment);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        int inFrame = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.frame_container) inFrame++;
        }
        // Exactly one fragment sits in frame_container, so switching entries replaces the screen
        // rather than stacking a new one on top.
        assertEquals(1, inFrame);

        // The open entry survives recreation.
        controller.recreate();
        idle();
        assertTrue(screen() instanceof RandomPhotoFragment);

        tap(R.id.navigation_notes);
        assertTrue(screen() instanceof NotesFragment);
        tap(R.id.navigation_tags);
        assertTrue(screen() instanceof TagsFragment);

        // Back closes the drawer first, then returns to My Photos, then leaves.
        activity = controller.get();
        activity.drawerLayout.openDrawer(Gravity.START);
        idle();
        // The first back press only closes the open drawer, and the screen stays on Tags.
        activity.onBackPressed();
        idle();
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertTrue(screen() instanceof TagsFragment);
        // From any other screen, back returns to My Photos without finishing.
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof MyPhotosFragment);
        assertFalse(activity.isFinishing());

        // Exit finishes, or shows the rating prompt instead.
        tap(R.id.navigation_exit);
        // Either outcome passes, because exit may show the rating prompt instead of finishing.
        assertTrue(activity.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void actionEntriesOpenTheirTargets() {
        CompareMeActivity activity = tap(R.id.navigation_settings);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(new ComponentName(app, SettingsActivity.class), settings.intent.getComponent());
        assertEquals(4786, settings.requestCode);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        // RESULT_OK leaves the same instance in place, while RESULT_FIRST_USER leaves the
        // controller holding a new one, so that result recreates the activity.
        assertSame(activity, controller.get());
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_FIRST_USER, null);
        idle();
        assertNotSame(activity, controller.get());

        activity = tap(R.id.navigation_feedback);
        // The feedback screen is read from the application's shadow rather than the activity's.
        assertEquals(new ComponentName(app, DroidFeedbackActivity.class), shadowOf(app).getNextStartedActivity().getComponent());

        activity = tap(R.id.navigation_share);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("intent_picker");
        // Share opens the picker under the "intent_picker" tag, with text that starts with the
        // share_app string.
        assertTrue(sheet.getArguments().getString("share_content").startsWith(activity.getString(R.string.share_app)));

        Uri rate = Uri.parse("market://details?id=" + app.getPackageName());
        // Registering a resolver for this exact market link gives the rate entry a store to open.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, rate), SplashScreenActivityTest.store());
        tap(R.id.navigation_rate_app);
        assertEquals(rate, shadowOf(app).getNextStartedActivity().getData());

        // Home Workouts is not installed: the user is asked before the store opens.
        activity = tap(R.id.navigation_home_workouts);
        assertTrue(activity.dialog.isShowing());
        activity.dialog.findViewById(R.id.button_accept).performClick();
        idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.pixelbytes.homeworkouts", store.getData().getQueryParameter("id"));
    }
}
