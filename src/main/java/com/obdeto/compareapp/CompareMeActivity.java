/*
 * Hosts the app's main screen. A navigation drawer built by NavigationItems lets the user pick an
 * entry. Each pick either swaps a fragment into the content frame, starts another activity, or
 * runs a one-off action such as rating, sharing, settings or exit. Every drawer path goes through
 * openMenuItem into navigateTo. selectedMenuId and currentFragment record what is showing, so a
 * repeated pick is ignored, back can return to the default photos screen, and the choice survives
 * recreation through saved state. onCreate must build the drawer before any selection is applied.
 */
package com.obdeto.compareapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ExpandableListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.share.picker.IntentPickerSheet;
import app.ui.dialog.RatingDialog;
import app.ui.dialog.SimpleAlertDialog;
import app.ui.dialog.base.DialogButtonListener;
import app.util.IntentUtils;
import droid.framework.core.adapter.NavigationAdapter;
import droid.framework.core.model.NavigationItem;
import droid.prefs.PreferenceStore;
import droid.base.BaseActivity;
import droid.base.BaseFragment;

import com.valrimex.library.plugins.BasicActivity;
import com.valrimex.library.widgets.basic.DroidRoundImageView;
import com.valrimex.library.widgets.basic.DroidTextView;
import com.obdeto.compareapp.activity.ToolbarActivity;
import com.obdeto.compareapp.adapter.WeightPhotoAdapter;
import com.obdeto.compareapp.photos.MyPhotosFragment;
import com.obdeto.compareapp.profile.UpdateProfileActivity;
import com.obdeto.compareapp.settings.SettingsActivity;
import com.obdeto.compareapp.tools.notes.NotesFragment;
import com.obdeto.compareapp.util.InstallSourceChecker;
import com.obdeto.compareapp.util.NavigationItems;
import com.google.android.material.internal.ScrimInsetsFrameLayout;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class CompareMeActivity extends BaseActivity {

    public DrawerLayout drawerLayout;
    /**
     * -1 means no fragment has been shown yet; onSaveInstanceState stores it as is in that case.
     */
    private int selectedMenuId = -1;
    /**
     * Set in onCreate to the photos entry; back presses return here before the activity can exit.
     */
    private int defaultMenuId;
    /**
     * The fragment last placed in frame_container, or the one found there after recreation.
     * onActivityResult and onBackPressed cast it to a concrete fragment type based on
     * selectedMenuId.
     */
    private Fragment currentFragment;
    private ArrayList<NavigationItem> navigationGroups;
    private NavigationAdapter navigationAdapter;

    /**
     * Inflated in initNavigationDrawer; the three view fields below are looked up from it in
     * bindViews.
     */
    View headerView;
    DroidRoundImageView profileImage;
    DroidTextView nameView;
    DroidTextView descriptionView;

    /**
     * The switch_menu extra makes onCreate open menuId instead of the default screen. setFlags
     * replaces any flags already on the intent, leaving only exclude-from-recents.
     */
    public static Intent createIntent(Context context, int menuId) {
        Intent intent = new Intent(context, CompareMeActivity.class);
        intent.putExtra("switch_menu", true);
        intent.putExtra("selected_menu_id", menuId);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * Resolves menuId to its navigation item and acts on the item's target class. Fragment-like
     * targets replace the content frame, activity-like targets start after a delay, and items with
     * no target are handled by id. Picking the id already shown does nothing, and any exception
     * thrown along the way is printed and swallowed.
     */
    private void navigateTo(final int menuId, final Bundle args) {
        if (selectedMenuId == menuId) {
            return;
        }
        try {
            NavigationItem navigationItem = navigationAdapter.findItem(menuId);
            final Class<?> targetClass = navigationItem.getTargetClass();
            if (targetClass != null) {
                // Each test holds when the parent or grandparent class is BaseFragment or
                // ToolbarActivity, or a supertype of one. This is because isAssignableFrom is
                // called on the ancestor with the base class as its argument.
                if (targetClass.getSuperclass().isAssignableFrom(BaseFragment.class) || (targetClass.getSuperclass().getSuperclass().isAssignableFrom(BaseFragment.class)) || targetClass.getSuperclass().isAssignableFrom(ToolbarActivity.class) || targetClass.getSuperclass().getSuperclass().isAssignableFrom(ToolbarActivity.class)) {
                    Fragment fragment = (BaseFragment) Fragment.instantiate(getParentActivity(), targetClass.getName(), null);
                    if (fragment != null) {
                        currentFragment = fragment;
                        // selectedMenuId changes only when a fragment is actually shown. Activity
                        // targets and one-off actions leave it alone, so the visible screen stays
                        // marked and those entries can be picked again.
                        selectedMenuId = menuId;
                        if (args != null) {
                            currentFragment.setArguments(args);
                        }
                        // Begin the transaction
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        // Animations apply only to operations added after them.
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        transaction.replace(R.id.frame_container, currentFragment);
                        transaction.commit();
                    }
                } else if (targetClass.getSuperclass().isAssignableFrom(BaseActivity.class) || targetClass.getSuperclass().getSuperclass().isAssignableFrom(BaseActivity.class) || targetClass.getSuperclass().isAssignableFrom(BasicActivity.class) || targetClass.getSuperclass().getSuperclass().isAssignableFrom(BasicActivity.class)) {
                    // The start is deferred 250 ms on the drawer's handler. Args travel as intent
                    // extras rather than fragment arguments.
                    drawerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent activityIntent = new Intent(getParentActivity(), targetClass);
                            if (args != null) {
                                activityIntent.putExtras(args);
                            }
                            startActivity(activityIntent);
                        }
                    }, 250);
                }
            } else {
                switch (navigationItem.getId()) {

                    case R.id.navigation_rate_app:
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        logEvent("Rate_Application", "Application", "Overview");
                        // The store listing opens only if some activity can handle the market URI.
                        // Without that check, a device with no handler would throw from
                        // startActivity.
                        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            startActivity(intent);
                        }
                        break;

                    case R.id.navigation_health_calculator:
                        IntentUtils.openAppOrStore(this, "com.obdeto.healthcalculator", "CompareMe");
                        break;

                    // When the app is already installed, it is launched directly. Otherwise
                    // the user is asked first, and the store opens only on accept.
                    case R.id.navigation_home_workouts:
                        // When the app is already installed it opens straight away; otherwise the
                        // confirmation dialog below decides whether to go to the store.
                        final String packageName = "com.pixelbytes.homeworkouts";
                        final String appName = "Home Workouts";
                        if (IntentUtils.isPackageInstalled(packageName)) {
                            IntentUtils.openAppOrStore(getParentActivity(), packageName, "CompareMe");
                            logEvent("Link_Clicked", "Application", appName);
                        } else {
                            SimpleAlertDialog.showWithTitle(getParentActivity(), getString(R.string.label_home_workouts),
                                    getString(R.string.info_install_external_app),
                                    new DialogButtonListener() {
                                        @Override
                                        public boolean onCancel(Dialog dialog, View v) {
                                            logEvent("Install_Cancelled", "Application", appName);
                                            return false;
                                        }

                                        @Override
                                        public boolean onAccept(Dialog dialog, View v) {
                                            IntentUtils.openAppOrStore(getParentActivity(), packageName, "CompareMe");
                                            logEvent("Link_Clicked", "Application", appName);
                                            return false;
                                        }
                                    });
                        }
                        break;

                    case R.id.navigation_share:
                        String shareString = getString(R.string.share_app) + " " + getString(R.string.share_app_hash_tags) + " " + getString(R.string.share_app_url);
                        // For a non-English default language, the trimmed text gets the language
                        // code appended as an hl parameter, e.g. language de gives "...&hl=de".
                        // English text is shared unchanged.
                        IntentPickerSheet.showTextShare(this, !Locale.getDefault().getLanguage().equalsIgnoreCase("en") ? (shareString.trim() + "&hl=" + Locale.getDefault().getLanguage()) : shareString);
                        break;

                    case R.id.navigation_settings:
                        // The result for request code 4786 is handled in onActivityResult, which
                        // may recreate this activity or reload the current fragment.
                        openActivityForResult(SettingsActivity.class, 4786);
                        break;

                    case R.id.navigation_exit:
                        // nextInt() % 5 is zero for about one value in five, negative multiples
                        // included. So roughly a fifth of exits show the rating dialog instead of
                        // finishing.
                        if (new Random().nextInt() % 5 == 0) {
                            RatingDialog.show(this, true);
                        } else {
                            finish();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same ancestor test as the fragment branch of navigateTo. The drawer click listeners use it
     * to tell entries shown inside this activity from everything else. A null class gives false.
     */
    public static boolean isInternalScreen(Class<?> targetClass) {
        return targetClass != null && (targetClass.getSuperclass().isAssignableFrom(BaseFragment.class) || (targetClass.getSuperclass().getSuperclass().isAssignableFrom(BaseFragment.class)) || targetClass.getSuperclass().isAssignableFrom(ToolbarActivity.class) || targetClass.getSuperclass().getSuperclass().isAssignableFrom(ToolbarActivity.class));
    }

    private void openMenuItem(int menuId) {
        navigateTo(menuId, null);
    }

    @SuppressLint("InflateParams")
    private void initNavigationDrawer() {
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.navigation_view);
        navigationGroups = NavigationItems.buildNavigationItems(this);
        navigationAdapter = new NavigationAdapter(this, navigationGroups, new NavigationAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final int menuId) {
                // The drawer is closed first, and the listener added next defers opening until
                // that close completes.
                drawerLayout.closeDrawer(Gravity.START);
                // Open the selected item once the drawer has finished moving
                drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View view, float v) {
                    }

                    @Override
                    public void onDrawerOpened(View view) {
                    }

                    @Override
                    public void onDrawerClosed(View view) {
                        openMenuItem(menuId);
                        // Removing itself keeps this selection from firing again on every later
                        // drawer close.
                        drawerLayout.removeDrawerListener(this);
                    }

                    @Override
                    public void onDrawerStateChanged(int i) {
                    }
                });
            }

        });

        // Inflated without a parent and added as a list header before setAdapter is called.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_navigation_drawer, null);
        expandableListView.addHeaderView(headerView);
        expandableListView.setAdapter(navigationAdapter);

        // Expands only the first group flagged as expanded; any later flagged groups stay
        // collapsed.
        for (int i = 0; i < navigationGroups.size(); i++) {
            if (navigationGroups.get(i).isExpanded()) {
                expandableListView.expandGroup(i);
                break;
            }
        }

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                // Internal screens go through the adapter's selectItem. Everything else closes the
                // drawer and opens immediately, with no wait for the close to finish.
                if (isInternalScreen(navigationGroups.get(groupPosition).getChildren().get(childPosition).getTargetClass())) {
                    navigationAdapter.selectItem(navigationGroups.get(groupPosition).getChildren().get(childPosition).getId(), true);
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                    openMenuItem(navigationGroups.get(groupPosition).getChildren().get(childPosition).getId());
                }
                return false;
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only groups without children act on a click. Groups with children are left to
                // expand or collapse, since false does not consume the click.
                if (navigationGroups.get(groupPosition).getChildren() == null) {
                    if (isInternalScreen(navigationGroups.get(groupPosition).getTargetClass())) {
                        navigationAdapter.selectItem(navigationGroups.get(groupPosition).getId(), true);
                    } else {
                        drawerLayout.closeDrawer(Gravity.START);
                        openMenuItem(navigationGroups.get(groupPosition).getId());
                    }
                }
                return false;
            }
        });
    }

    /**
     * A missing display_name hides the name block and shows the edit prompt. Otherwise gender 0
     * shows the male label and boy image; any other value, including the default 1 when unset,
     * shows the female label and girl image.
     */
    private void updateProfileHeader() {
        try {
            if (PreferenceStore.getString("display_name", null) == null) {
                findViewById(R.id.name_container).setVisibility(View.GONE);
                findViewById(R.id.edit_profile).setVisibility(View.VISIBLE);
            } else {
                nameView.setText(PreferenceStore.getString("display_name", null));
                int gender = PreferenceStore.getInt("gender", 1);
                descriptionView.setText(gender == 0 ? getString(R.string.label_male) : getString(R.string.label_female));
                if (gender == 0) {
                    profileImage.setImageResource(R.drawable.boy);
                } else {
                    profileImage.setImageResource(R.drawable.girl);
                }
                findViewById(R.id.name_container).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_profile).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restoreSettings() {
        // Whenever settings are restored, the drawer header is refreshed from stored preferences.
        updateProfileHeader();
    }

    @Override
    public void bindViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ScrimInsetsFrameLayout mContainerView = (ScrimInsetsFrameLayout) findViewById(R.id.frame_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection NewApi
            mContainerView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The stable top inset becomes the drawer's top padding, and the system
                        // window insets are consumed to zero. As a result, the views inside do not
                        // pad for the status bar a second time.
                        drawerLayout.setPadding(0, windowInsets.getStableInsetTop(), 0, 0);
                        return windowInsets.replaceSystemWindowInsets(0, 0, 0, 0);
                    } else {

                        return null;
                    }
                }
            });
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection NewApi
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // headerView must already have been inflated by initNavigationDrawer, or these lookups
        // fail.
        profileImage = (DroidRoundImageView) headerView.findViewById(R.id.profilePicture);
        nameView = (DroidTextView) headerView.findViewById(R.id.name);
        descriptionView = (DroidTextView) headerView.findViewById(R.id.description);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4784 is the profile editor request from setListeners; only RESULT_OK refreshes the
        // header.
        if (requestCode == 4784 && resultCode == Activity.RESULT_OK) {
            updateProfileHeader();
        }
        if (requestCode == 4786) {
            // RESULT_FIRST_USER from settings rebuilds the whole activity. Any other result
            // reloads the photos or notes fragment, if that is the one showing.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                recreate();
            } else {
                try {
                    // Each cast relies on the menu id matching the fragment type; a failure is
                    // logged instead of propagating.
                    if (selectedMenuId == R.id.navigation_photos && currentFragment != null) {
                        ((MyPhotosFragment) currentFragment).resetSelectionAndReload();
                    } else if (selectedMenuId == R.id.navigation_notes && currentFragment != null) {
                        ((NotesFragment) currentFragment).reload();
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back works in this order: close any open drawer, then return to the default screen, then
        // leave photo selection or filter mode, and only then exit.
        if (drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else {
            if (selectedMenuId != defaultMenuId) {
                // The highlight is set without notifying, and the screen is opened directly.
                navigationAdapter.selectItem(defaultMenuId, false);
                openMenuItem(defaultMenuId);
            } else {
                try {
                    if (selectedMenuId == R.id.navigation_photos && currentFragment != null) {
                        MyPhotosFragment fragment = (MyPhotosFragment) currentFragment;
                        // selectionMode is a static flag on the adapter. Either it or a visible
                        // filter bar makes back clear the mode and stay on the screen.
                        if (WeightPhotoAdapter.selectionMode) {
                            fragment.setSelectionMode(false, -1);
                            return;
                        } else if (fragment.filterView.getVisibility() == View.VISIBLE) {
                            fragment.setSelectionMode(false, -1);
                            return;
                        }
                    }
                } catch (Exception e) {
                }
                // About one in seven exits from the default screen shows the rating dialog instead
                // of leaving.
                if (new Random().nextInt() % 7 == 0) {
                    RatingDialog.show(this, true);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setup runs first. If the install source check fails, no content view is set and no
        // drawer or screen is created.
        setup(savedInstanceState, this, false);
        if (InstallSourceChecker.verifyInstallSource(this)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setContentView(R.layout.layout_compare_me);
            defaultMenuId = R.id.navigation_photos;
            initNavigationDrawer();

            // Example: createIntent(ctx, notesId) with no saved state gives switchMenuId =
            // notesId. The default block below is then skipped, and the notes screen opens in the
            // last block.
            int switchMenuId = -1;
            if (getIntent().getBooleanExtra("switch_menu", false)) {
                switchMenuId = getIntent().getIntExtra("selected_menu_id", -1);
            }

            // After recreation the fragment manager restores the fragment itself, so only the menu
            // id, the current fragment reference and the drawer highlight are restored here.
            if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.current_menu_id")) {
                selectedMenuId = savedInstanceState.getInt("ss.key.current_menu_id");
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
                switchMenuId = selectedMenuId;
                navigationAdapter.selectItem(switchMenuId, false);
            }

            if (savedInstanceState == null && switchMenuId == -1) {
                navigationAdapter.selectItem(defaultMenuId, false);
                openMenuItem(defaultMenuId);
            }

            if (getIntent().getBooleanExtra("switch_menu", false) && switchMenuId != -1) {
                // Clearing the extra stops a later recreation with the same intent from switching
                // screens again.
                getIntent().putExtra("switch_menu", false);
                navigationAdapter.selectItem(switchMenuId, false);
                openMenuItem(switchMenuId);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar home button opens the navigation drawer from the start edge.
                drawerLayout.openDrawer(Gravity.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, which restores it as the current menu id and highlight.
        outState.putInt("ss.key.current_menu_id", selectedMenuId);
    }

    @Override
    public void setListeners() {
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer closes without animation before the profile editor opens; that
                // screen's result returns as request code 4784.
                drawerLayout.closeDrawer(Gravity.START, false);
                openActivityForResult(UpdateProfileActivity.class, 4784);
            }
        });
    }
}
