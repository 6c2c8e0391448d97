/*
 * Shows the user's saved photo records in a grid, lets the user select photos to delete or compare
 * in pairs, and filters the grid by tags chosen in a dialog. LoadItemsTask loads records into the
 * shared photos list, which the adapter displays directly, so each change to that list is followed
 * by notifyDataSetChanged. Selection state lives in the adapter's selectionMode flag and each
 * record's selected flag, and setSelectionMode switches the buttons between browse and selection
 * layouts. bindViews must run before setListeners, setSelectionMode and restoreSettings, because
 * it creates the list, the adapter and the views they use. While the filtering flag is set, the
 * filter button clears the filter by reloading all records.
 */
package com.obdeto.compareapp.photos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;
import droid.base.BaseApplication;
import droid.core.cleanup.ActivityCleaner;
import droid.base.library.helper.recycler.SpacingItemDecoration;
import droid.framework.core.model.Tag;
import droid.prefs.PreferenceStore;
import app.ui.dialog.base.DialogButtonListener;
import app.util.DimenUtils;
import app.util.InstallTimeProvider;
import com.valrimex.library.widgets.basic.DroidActionButton;
import com.valrimex.library.widgets.complex.DroidChipLayout;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.adapter.WeightPhotoAdapter;
import com.obdeto.compareapp.activity.ToolbarActivity;
import com.obdeto.compareapp.task.WeakContextTask;
import com.obdeto.compareapp.database.dao.UserPhotoDao;
import com.obdeto.compareapp.dialogs.DialogHelper;
import com.obdeto.compareapp.entry.ItemRecord;
import com.obdeto.compareapp.photos.task.LoadItemsTask;
import com.obdeto.compareapp.tags.dialog.TagDialogs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class MyPhotosFragment extends ToolbarActivity implements View.OnClickListener {
    RecyclerView photoList;
    DroidActionButton actionButton;
    View slideCompareButton, sideCompareButton;
    ImageView deleteButton, filterButton, upgradeButton, filterTagsButton;
    DroidChipLayout chipLayout;
    View emptyState;
    public View filterView;
    WeightPhotoAdapter adapter;
    ArrayList<ItemRecord> photos;
    boolean filtering = false;

    /**
     * A press that lands on no grid item leaves selection mode; returning true consumes that
     * press, while false lets item clicks go on normally.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View view = photoList.findChildViewUnder(event.getX(), event.getY());
                if (view == null) {
                    setSelectionMode(false, -1);
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.layout_my_photos;
    }

    /**
     * Leaves selection mode, then reloads every record, which also clears any tag filter through
     * restoreSettings.
     */
    public void resetSelectionAndReload() {
        setSelectionMode(false, -1);
        restoreSettings();
    }

    /**
     * Any OK result reloads the list, whether it comes from the add screen (6941) or the edit
     * screen (6942); the request code is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            resetSelectionAndReload();
        }
    }

    /**
     * Leaving selection clears every record's selected flag and shows upgrade only in the case
     * tested below. Entering selection marks the record at position when position is 0 or more, so
     * -1 enters with nothing selected. In both cases an open filter panel is closed.
     */
    @SuppressLint("RestrictedApi")
    public void setSelectionMode(boolean selectionMode, int position) {
        adapter.selectionMode = selectionMode;
        if (!adapter.selectionMode) {
            deleteButton.setVisibility(View.GONE);
            findView(R.id.compare_container).setVisibility(View.GONE);
            filterButton.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            for (ItemRecord record : photos) {
                record.selected = false;
            }
            // Any failure while reading package info hides the upgrade button instead of passing
            // the exception on.
            try {
                PackageInfo packageInfo = getBaseActivity().getPackageManager().getPackageInfo(
                        getBaseActivity().getPackageName(), 0);
                int installedVersion = packageInfo.versionCode;
                // For example, appVersion 12 with installed versionCode 10 shows the button, while
                // appVersion 0 or 10 hides it.
                if (BaseApplication.appVersion > 0 && BaseApplication.appVersion > installedVersion) {
                    upgradeButton.setVisibility(View.VISIBLE);
                } else {
                    upgradeButton.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
                upgradeButton.setVisibility(View.GONE);
            }
        } else {
            // position must be a valid index into photos here, because no bounds check is made.
            if (position >= 0) photos.get(position).selected = true;
            filterButton.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            findView(R.id.compare_container).setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
        }
        // Redraws every item so the selection marks match the flags just set or cleared.
        adapter.notifyDataSetChanged();
        // Closing the filter panel also hides the overlay and shows the action button again.
        if (filterView.getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(getBaseActivity(),
                    R.anim.slide_out_to_bottom);
            filterView.startAnimation(slideDown);
            filterView.setVisibility(View.GONE);
            findView(R.id.overlay).setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        adapter.selectionMode = false;
        super.onDestroy();
    }

    @Override
    public void restoreSettings() {
        LoadItemsTask loadItemsTask = new LoadItemsTask(getActivity());
        loadItemsTask.setResultListener(new WeakContextTask.ResultListener<ItemRecord>() {
            @Override
            public void onResult(ItemRecord result) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onResults(ArrayList<ItemRecord> results) {
                if (!isAdded()) return;
                // Resets the filter state: hides the panel and overlay, restores the filter icon,
                // and removes the chosen tag chips so the placeholder text shows again.
                filtering = false;
                filterView.setVisibility(View.GONE);
                findView(R.id.overlay).setVisibility(View.GONE);
                filterButton.setImageResource(R.drawable.ic_filter);
                actionButton.setVisibility(View.VISIBLE);
                chipLayout.clearChips();
                chipLayout.layoutChips();
                findView(R.id.placeholder_text).setVisibility(View.VISIBLE);
                try {
                    // The list is cleared and refilled in place because the adapter holds this
                    // same list instance.
                    photos.clear();
                    photos.addAll(results);
                    adapter.notifyDataSetChanged();
                    if (photos.size() > 0) {
                        photoList.setVisibility(View.VISIBLE);
                        emptyState.setVisibility(View.GONE);
                        // Long-press hint; skipped on even counts while the last hint is recent
                        int selectionModeCount = PreferenceStore.getInt("selection_mode_count", 0);
                        // For example, count 3 always shows the hint and stores 4, while count 4
                        // skips the hint if the stored time is recent and otherwise stores 5 and
                        // shows it. At 100 or more, neither the count nor the time is updated and
                        // the hint shows on every load that has records.
                        if (selectionModeCount < 100) {
                            if (selectionModeCount % 2 == 0
                                    && InstallTimeProvider.isRecent(PreferenceStore.getLong("selection_mode", 0L))) {
                                // Returning here skips only the hint, because the list has already
                                // been updated above.
                                return;
                            }
                            selectionModeCount++;
                            PreferenceStore.putInt("selection_mode_count", selectionModeCount);
                            PreferenceStore.putLong("selection_mode", System.currentTimeMillis());
                        }
                        showMessage(actionButton, getString(R.string.info_long_press_selection_mode),
                                Snackbar.LENGTH_LONG);
                    } else {
                        photoList.setVisibility(View.GONE);
                        emptyState.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    // Failures while updating the list are logged, not rethrown.
                    logException(ex);
                }
            }

            @Override
            public void onError(int errorId) {

            }
        });
        // Results arrive later through onResults; onResult and onError are empty, so nothing here
        // changes the list when a load fails.
        loadItemsTask.execute();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setupToolbar(R.id.app_toolbar, R.string.title_my_photos);
        trackScreen("My Photos");
    }

    @Override
    public void bindViews() {
        actionButton = findView(R.id.action_button);

        deleteButton = findView(R.id.delete);

        slideCompareButton = findView(R.id.slide_compare);
        sideCompareButton = findView(R.id.side_compare);

        filterButton = findView(R.id.filter);
        upgradeButton = findView(R.id.upgrade);
        filterTagsButton = findView(R.id.filter_tags);
        filterView = findView(R.id.filter_view);
        chipLayout = findView(R.id.chip_view);

        photoList = findView(R.id.list_view);
        emptyState = findView(R.id.empty_state);
        photoList.setHasFixedSize(false);
        // The grid has two columns in portrait and three in landscape; orientation is read only
        // when the views are bound.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setSpanCount(3);
        }
        photoList.setLayoutManager(layoutManager);
        photoList.addItemDecoration(new SpacingItemDecoration(
                DimenUtils.getDimenPixels(R.dimen.utils_layout_recycler_view_margin,
                        getBaseActivity()), 0));
        // The adapter keeps this list instance, so later code must change photos in place rather
        // than assign a new list.
        photos = new ArrayList<>();
        adapter = new WeightPhotoAdapter(getBaseActivity(), Glide.with(this), photos);
        photoList.setAdapter(adapter);
        // Starts in browse mode, which also sets the visibility of the delete, compare, filter,
        // action and upgrade buttons.
        setSelectionMode(false, -1);
        // The empty state stays hidden until a load reports no records.
        emptyState.setVisibility(View.GONE);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        // Delete and compare act only in selection mode, and upgrade acts only outside it.
        switch (v.getId()) {
            case R.id.upgrade:
                if (adapter.selectionMode) return;
                try {
                    // Opens the app's store page through a market: URI; if starting it throws, the
                    // stack trace is printed and nothing else happens.
                    Uri myAppLinkToMarket = Uri.parse("market://details?id="
                            + BaseApplication.getInstance().getPackageName());
                    Intent myAppLinkToMarketIntent = new Intent(Intent.ACTION_VIEW, myAppLinkToMarket);
                    startActivity(myAppLinkToMarketIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.delete:
                if (!adapter.selectionMode) return;
                DialogHelper.showDeleteConfirmation(getBaseActivity(), new DialogButtonListener() {
                    @Override
                    public boolean onAccept(final Dialog dialog, View button) {
                        // Removing through the iterator allows the list to change while it is
                        // being walked; each selected record is deleted from storage before it
                        // leaves the list.
                        Iterator<ItemRecord> iterator = photos.iterator();
                        while (iterator.hasNext()) {
                            ItemRecord item = iterator.next();
                            if (item.selected) {
                                UserPhotoDao.deletePhoto(item);
                                iterator.remove();
                            }
                        }
                        // Leaving selection mode redraws the grid; the empty state is shown only
                        // when no records remain.
                        setSelectionMode(false, -1);
                        if (photos.size() == 0) {
                            photoList.setVisibility(View.GONE);
                            emptyState.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onCancel(Dialog dialog, View button) {
                        return false;
                    }
                });
                break;
            case R.id.slide_compare:
            case R.id.side_compare:
                if (!adapter.selectionMode) return;
                // Compare needs exactly two selected records, passed in list order as item_1 and
                // item_2; one or three selected records show an error instead.
                ArrayList<ItemRecord> selectedPhotos = new ArrayList<>();
                for (ItemRecord record : photos) {
                    if (record.selected) selectedPhotos.add(record);
                }
                if (selectedPhotos.size() != 2) {
                    showMessage(getString(R.string.error_two_photos));
                    return;
                }
                // slide_compare opens the slide view and side_compare the side-by-side view, and
                // the logged label follows the same choice.
                Intent intent = createIntent((v.getId() == R.id.slide_compare) ?
                        SlideComparePhotoActivity.class : SideComparePhotoActivity.class);
                logEvent("Compare_Item", "Photos", v.getId() == R.id.slide_compare ? "Slide" : "Side-by-Side");
                intent.putExtra("item_1", selectedPhotos.get(0));
                intent.putExtra("item_2", selectedPhotos.get(1));
                startActivity(intent);
                break;
            case R.id.tags_container:
                loadFilterTags();
                break;
            case R.id.title_tags:
            case R.id.filter_tags:
                // With no tags chosen, applying the filter slides the panel out and reloads every
                // record.
                if (chipLayout.getChips().size() == 0) {
                    Animation slideDown = AnimationUtils.loadAnimation(getBaseActivity(),
                            R.anim.slide_out_to_bottom);
                    filterView.startAnimation(slideDown);
                    restoreSettings();
                    return;
                }
                // Reloads every record and keeps only those that carry every chosen tag.
                LoadItemsTask loadItemsTask = new LoadItemsTask(getActivity());
                loadItemsTask.setResultListener(new WeakContextTask.ResultListener<ItemRecord>() {
                    @Override
                    public void onResult(ItemRecord result) {

                    }

                    @Override
                    public void onResults(ArrayList<ItemRecord> results) {
                        if (!isAdded()) return;
                        try {
                            // When there are no records at all, the panel still closes and the
                            // filter flag is set, but the grid is left as it is.
                            if (results.size() > 0) {
                                photos.clear();
                                Type listType = new TypeToken<ArrayList<Tag>>() {
                                }.getType();
                                // Keep photos whose tags match the selected filter tags
                                for (ItemRecord result : results) {
                                    // tagsJson holds a JSON list of tags; a null result, for
                                    // example from a null string, leaves the match count at 0, so
                                    // the record is dropped.
                                    ArrayList<Tag> tags = ActivityCleaner.getGson().fromJson(result.tagsJson, listType);
                                    // For each chosen tag, counts the record's tags whose name
                                    // matches it, ignoring case; a record is kept when the count
                                    // equals the number of chosen tags. With chosen tags Arm and
                                    // Leg, a record tagged arm and leg counts 2 and is kept, while
                                    // one tagged only arm counts 1 and is dropped.
                                    int matchCount = 0;
                                    if (tags != null) {
                                        for (Tag filterTag : chipLayout.getChips()) {
                                            for (Tag weightTag : tags) {
                                                if (weightTag.name.equalsIgnoreCase(filterTag.name)) {
                                                    matchCount += 1;
                                                }
                                            }
                                        }
                                    }
                                    if (matchCount == chipLayout.getChips().size()) {
                                        photos.add(result);
                                    }
                                }
                                // Setting filtering makes the next tap on the filter button reload
                                // all records instead of opening the panel.
                                filtering = true;
                                filterButton.setImageResource(R.drawable.ic_clear_filter);
                                adapter.notifyDataSetChanged();
                                Animation slideDown = AnimationUtils.loadAnimation(getBaseActivity(),
                                        R.anim.slide_out_to_bottom);
                                filterView.startAnimation(slideDown);
                                filterView.setVisibility(View.GONE);
                                findView(R.id.overlay).setVisibility(View.GONE);
                                // An empty filter result shows the empty state instead of the
                                // grid.
                                if (photos.size() > 0) {
                                    photoList.setVisibility(View.VISIBLE);
                                    emptyState.setVisibility(View.GONE);
                                } else {
                                    emptyState.setVisibility(View.VISIBLE);
                                    photoList.setVisibility(View.GONE);
                                }
                            } else {
                                filtering = true;
                                filterButton.setImageResource(R.drawable.ic_clear_filter);
                                Animation slideDown = AnimationUtils.loadAnimation(getBaseActivity(),
                                        R.anim.slide_out_to_bottom);
                                filterView.startAnimation(slideDown);
                                filterView.setVisibility(View.GONE);
                                findView(R.id.overlay).setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }

                    @Override
                    public void onError(int errorId) {

                    }
                });
                loadItemsTask.execute();
                break;
            case R.id.filter:
                // While a filter is active, this button clears it. Otherwise it toggles the tag
                // panel: sliding it in shows the overlay and hides the action button, and sliding
                // it out reverses both.
                if (filtering) {
                    restoreSettings();
                    return;
                }
                if (filterView.getVisibility() == View.VISIBLE) {
                    Animation slideDown = AnimationUtils.loadAnimation(getBaseActivity(),
                            R.anim.slide_out_to_bottom);
                    filterView.startAnimation(slideDown);
                    filterView.setVisibility(View.GONE);
                    findView(R.id.overlay).setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    Animation slideUp = AnimationUtils.loadAnimation(getBaseActivity(),
                            R.anim.slide_in_from_bottom);
                    filterView.startAnimation(slideUp);
                    filterView.setVisibility(View.VISIBLE);
                    findView(R.id.overlay).setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Opens the tag picker with the current chips already selected and replaces the chips with the
     * picked tags. The filter is applied only later, through title_tags or filter_tags.
     */
    private void loadFilterTags() {
        TagDialogs.showSelectTagDialog(getBaseActivity(), R.id.category_weight_loss, chipLayout.getChips(),
                new TagDialogs.TagSelectionListener() {
                    @Override
                    public void onTagsSelected(ArrayList<Tag> tags) {
                        if (tags.size() > 0) {
                            chipLayout.setVisibility(View.VISIBLE);
                            findView(R.id.placeholder_text).setVisibility(View.GONE);
                        } else {
                            // INVISIBLE keeps the chip area's space while the placeholder text
                            // shows in its place.
                            chipLayout.setVisibility(View.INVISIBLE);
                            findView(R.id.placeholder_text).setVisibility(View.VISIBLE);
                        }
                        chipLayout.clearChips();
                        for (Tag tag : tags) {
                            chipLayout.addChip(tag);
                        }
                        chipLayout.layoutChips();
                    }
                });
    }

    @Override
    public void setListeners() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New records open the add screen with request code 6941, and an OK result reloads
                // the list.
                openActivityForResult(AddUpdateWeightPhotoActivity.class, 6941);
            }
        });
        adapter.setOnItemClickListener(new WeightPhotoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the current list are ignored.
                if (position < 0 || position >= photos.size())
                    return;
                // In selection mode a tap toggles that record's selection. Otherwise the tap opens
                // the record for editing, with 6942 as both the request code and the intent type.
                if (adapter.selectionMode) {
                    photos.get(position).selected = !photos.get(position).selected;
                    adapter.notifyDataSetChanged();
                } else {
                    {
                        Intent intent = new Intent(getContext(), AddUpdateWeightPhotoActivity.class);
                        intent.putExtra("droid_intent_item", photos.get(position));
                        intent.putExtra("droid_intent_type", 6942);
                        startActivityForResult(intent, 6942);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press toggles selection mode: entering selects the pressed record, and
                // leaving clears every selection.
                setSelectionMode(!adapter.selectionMode, position);
            }
        });
        photoList.setOnTouchListener(touchListener);
        deleteButton.setOnClickListener(this);
        sideCompareButton.setOnClickListener(this);
        slideCompareButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        findView(R.id.title_tags).setOnClickListener(this);
        findView(R.id.tags_container).setOnClickListener(this);
        filterTagsButton.setOnClickListener(this);
    }
}
