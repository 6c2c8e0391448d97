/*
 * Lets the user add a body photo with weight, waist, title, date, notes and tags, or edit or
 * delete an existing one. restoreSettings fills the views from an ItemRecord taken from saved
 * state, from the launching intent or from a new record. The select-image button asks for storage
 * permission and builds an ImagePicker, whose results come back through onActivityResult. The
 * action button checks the input, writes the views into the record and inserts or updates it
 * through UserPhotoDao. photoUri, contentItem, measurement and tags carry the state between these
 * steps and across recreation.
 */
package com.obdeto.compareapp.photos;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import droid.base.BaseActivity;
import droid.core.cleanup.ActivityCleaner;
import droid.framework.core.model.Tag;
import droid.prefs.PreferenceStore;
import app.util.FileUtils;
import app.util.InstallTimeProvider;
import app.util.TextViewUtils;
import app.ui.dialog.base.DialogButtonListener;
import com.google.gson.reflect.TypeToken;

import com.valrimex.library.permission.DroidPermissionManager;
import com.valrimex.library.widgets.basic.DroidActionButton;
import com.valrimex.library.widgets.basic.DroidEditText;
import com.valrimex.library.widgets.basic.DroidSpinner;
import com.valrimex.library.widgets.basic.DroidTextView;
import com.valrimex.library.widgets.complex.DroidChipLayout;
import com.valrimex.library.widgets.complex.DroidDateTimeView;
import com.valrimex.library.widgets.pickers.image.CropImageView;
import com.valrimex.library.widgets.pickers.image.ImagePicker;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.database.dao.UserPhotoDao;
import com.obdeto.compareapp.dialogs.DialogHelper;
import com.obdeto.compareapp.entry.ItemRecord;
import com.obdeto.compareapp.entry.measure.BodyMeasurement;
import com.obdeto.compareapp.tags.dialog.TagDialogs;
import com.obdeto.compareapp.widgets.TopCropImageView;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Adds a new photo or edits an existing one, as chosen by "droid_intent_type" (6941 or 6942). The
 * measurement is stored as JSON in itemJson, the photo path in photoPath, the title in title, the
 * notes in notes and the tags as JSON in tagsJson.
 */
public class AddUpdateWeightPhotoActivity extends BaseActivity implements View.OnClickListener {

    DroidActionButton actionButton;

    DroidSpinner weightUnitSpinner, waistUnitSpinner;
    DroidEditText weightInput, titleInput, waistInput, notesInput;
    DroidDateTimeView dateTimeView;
    DroidChipLayout chipLayout;

    DroidTextView tipText;
    View selectImageView;
    TopCropImageView imageView;

    ImagePicker imagePicker;
    /**
     * Tracks whether the select-image container is shown at full size, so the offset listener
     * jumps to scale 0 or 1 only when it crosses that state.
     */
    boolean appBarExpanded = true;
    /**
     * File URI of the picked or loaded photo. Null means there is no photo yet, which blocks
     * saving and lets back leave without the discard dialog.
     */
    Uri photoUri = null;

    int requestType;
    /**
     * The BodyMeasurement held in contentItem.item. Saving and onSaveInstanceState both copy the
     * inputs into it before it is stored.
     */
    BodyMeasurement measurement;
    ItemRecord contentItem;
    /**
     * Set only from saved state or by parsing the record's tagsJson. When saving, the chip layout
     * is the source of the tags.
     */
    ArrayList<Tag> tags;


    /**
     * Draws 0 to 999 and tests divisors in order 5, 4, 3, 2, so the first match wins. For example,
     * 20 gives tip 1 because 5 is checked first, 12 gives tip 2, 9 gives tip 3 and 14 gives tip 4.
     * An odd number not divisible by 3 or 5, such as 7, falls through to the default, tip 3.
     */
    public static int pickRandomTip() {
        int tipRes = R.string.tip_photo_3;
        Random random = new Random();
        int outOf1000 = random.nextInt(1000);
        if (outOf1000 % 5 == 0) {
            tipRes = R.string.tip_photo_1;
        } else if (outOf1000 % 4 == 0) {
            tipRes = R.string.tip_photo_2;
        } else if (outOf1000 % 3 == 0) {
            tipRes = R.string.tip_photo_3;
        } else if (outOf1000 % 2 == 0) {
            tipRes = R.string.tip_photo_4;
        }
        return tipRes;
    }


    /**
     * Opens the tag dialog for the weight-loss category with the current chips. On return the
     * chosen list replaces the chips, and the placeholder text shows instead when the list is
     * empty.
     */
    private void loadTagSuggestions() {
        TagDialogs.showSelectTagDialog(getParentActivity(), R.id.category_weight_loss, chipLayout.getChips(), new TagDialogs.TagSelectionListener() {
            @Override
            public void onTagsSelected(ArrayList<Tag> selectedTags) {
                if (selectedTags.size() > 0) {
                    chipLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.placeholder_text).setVisibility(View.GONE);
                } else {
                    chipLayout.setVisibility(View.INVISIBLE);
                    findViewById(R.id.placeholder_text).setVisibility(View.VISIBLE);
                }
                // Clearing first makes the dialog result replace the earlier chips rather than add
                // to them.
                chipLayout.clearChips();
                for (Tag tag : selectedTags) {
                    chipLayout.addChip(tag);
                }
                chipLayout.layoutChips();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the picker receive the results of the activities it starts. The picker
        // is set to null after a success, so later results are not forwarded.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking only when notes are empty, no chips are shown and no photo was
        // picked or loaded. Title, weight, waist and date are not part of this check.
        if (TextViewUtils.isEmpty(notesInput) && chipLayout.getChildCount() == 0 && photoUri == null) {
            super.onBackPressed();
        } else {
            DialogHelper.showDiscardChanges(this, new DialogButtonListener() {
                @Override
                public boolean onAccept(Dialog dialog, View view) {
                    AddUpdateWeightPhotoActivity.super.onBackPressed();
                    return false;
                }

                @Override
                public boolean onCancel(Dialog dialog, View view) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_button:

                // A photo is checked first. The snackbar action clicks the select-image view,
                // which starts the same permission and picker flow.
                if (photoUri == null) {
                    showSnackbar(getString(R.string.error_add_photo),
                            getString(R.string.label_add), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectImageView.performClick();
                                }
                            });
                    return;
                }


                // Checked only after a photo exists, so with no photo this message is never
                // reached.
                if (InstallTimeProvider.isFutureDate(dateTimeView.getTimeInMillis())) {
                    showMessage(getString(R.string.error_future_date_selected));
                    return;
                }

                // tagsJson stays null when no tags are chosen, so the record holds no tag JSON
                // instead of an empty list.
                String tagsJson = null;
                if (chipLayout.getChips().size() > 0) {
                    Type type = new TypeToken<List<Tag>>() {
                    }.getType();
                    tagsJson = ActivityCleaner.getGson().toJson(
                            chipLayout.getChips(), type);
                }
                // Unit values are the spinner positions, which index the arrays set in bindViews.
                measurement.setWeight(TextViewUtils.getFloat(weightInput));
                measurement.setWaist(TextViewUtils.getFloat(waistInput));
                measurement.setWeightUnit(weightUnitSpinner.getSelectedPosition());
                measurement.setWaistUnit(waistUnitSpinner.getSelectedPosition());
                Type measurementType = new TypeToken<BodyMeasurement>() {
                }.getType();

                contentItem.setItemType(1);
                contentItem.setItemJson(ActivityCleaner.getGson().toJson(measurement, measurementType));
                contentItem.setTitle(TextViewUtils.getTextString(titleInput));
                contentItem.setTimestamp(dateTimeView.getCalendar().getTimeInMillis());
                // Stores the file-system path, not the URI string. restoreSettings rebuilds the
                // URI with Uri.fromFile.
                contentItem.setPhotoPath(photoUri.getPath());
                contentItem.setNotes(TextViewUtils.getTextString(notesInput));
                contentItem.setTagsJson(tagsJson);

                String eventName;
                // Only 6941 inserts. Every other request type updates the record.
                if (requestType == 6941) {
                    UserPhotoDao.insertPhoto(contentItem);
                    eventName = "Add_Item";
                } else {
                    UserPhotoDao.updatePhoto(contentItem);
                    eventName = "Update_Item";
                }
                logEvent(eventName, "Photos", "");
                // The starting activity receives RESULT_OK only after the record is written.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tags_container:
                loadTagSuggestions();
                break;
            case R.id.select_image:
                DroidPermissionManager manager = DroidPermissionManager.from(this);
                // The picker is built only inside onGranted. A denial just shows a message and
                // leaves photoUri unchanged.
                manager.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                manager.setPermissionListener(new DroidPermissionManager.PermissionListener() {
                    @Override
                    public void onGranted(List<String> allGranted) {
                        selectImageView.setEnabled(false);
                        // The photos folder sits under the external storage root. mkdirs runs only
                        // when the folder is missing.
                        String photoDirectory = Environment.getExternalStorageDirectory().toString() + "/CompareMe/MyPhotos/";
                        File photoFolder = new File(photoDirectory);
                        if (!photoFolder.exists()) {
                            photoFolder.mkdirs();
                        }

                        try {
                            // Android's media scanner skips folders that hold a .nomedia file, so
                            // these photos stay out of gallery apps. createNewFile does nothing
                            // when the file already exists, and any failure is printed and
                            // ignored.
                            File noMediaFile = new File(photoDirectory + ".nomedia");
                            noMediaFile.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Once a pick has written the target file, picking again overwrites the
                        // same file. When editing, that is the existing photo's file. photoUri is
                        // set only on success, so a cancelled pick leaves no photo to save.
                        Uri targetUri = photoUri;
                        if (targetUri == null) {
                            targetUri = Uri.fromFile(new File(photoFolder, FileUtils.createUniqueFileName(getString(com.obdeto.compareapp.R.string.app_name), "jpeg")));
                        }

                        // Cropping is fixed to a 3:4 rectangle, and the result goes to targetUri.
                        ImagePicker.Builder imagePickerBuilder = new ImagePicker.Builder();
                        imagePickerBuilder.setAspectRatio(3, 4);
                        imagePickerBuilder.setCropShape(CropImageView.CropShape.RECTANGLE);
                        imagePickerBuilder.setSourceUri(targetUri);
                        imagePicker = imagePickerBuilder.build(getParentActivity());
                        imagePicker.setListener(new ImagePicker.Listener() {
                            @Override
                            public void onError(Intent data, Exception e) {
                                showMessage(getString(R.string.error_loading_photos));
                            }

                            @Override
                            public void onSuccess(Uri photoUriTemp) {
                                photoUri = photoUriTemp;
                                // A time-based signature gives every load a new Glide cache key.
                                // Because a later pick can overwrite the same file path, this
                                // keeps an old cached bitmap from being shown.
                                RequestOptions requestOptions = new RequestOptions().signature(new ObjectKey(System.currentTimeMillis()));
                                imageView.setVisibility(View.VISIBLE);
                                Glide.with(getParentActivity())
                                        .load(photoUriTemp)
                                        .apply(requestOptions)
                                        .into(imageView);
                                // Releasing and clearing the picker stops onActivityResult from
                                // forwarding results to it. The next click builds a new one.
                                imagePicker.release();
                                imagePicker = null;
                            }
                        });
                        selectImageView.setEnabled(true);
                    }

                    @Override
                    public void onDenied(List<String> allDenied) {
                        showMessage(getString(R.string.error_permission_denied));
                    }
                });
                manager.request();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setup(savedInstanceState, this, false);
        // From API 21, the layout is drawn behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.layout_add_update_weight_photo);
        setupToolbar(R.id.app_toolbar, R.string.title_add_photo, true);
        // 6941 adds a new photo, 6942 edits an existing one
        requestType = getIntent().getIntExtra("droid_intent_type", 6941);
        String trackerName = "Add Photo";
        if (requestType == 6942) {
            setToolbarTitleResource(R.string.title_edit_photo);
            trackerName = "Edit Photo";
        }
        trackScreen(trackerName);


        // restoreSettings reads the intent extra only while contentItem is null, and parses
        // tagsJson only while tags is null. So values saved here take precedence over the intent
        // when they are present.
        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.content_item")) {
            contentItem = (ItemRecord) savedInstanceState.get("ss.key.content_item");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.tags")) {
            tags = savedInstanceState.getParcelableArrayList("ss.key.tags");
        }


    }

    /**
     * Adds the delete action when an existing photo is edited.
     *
     * @param menu the options menu
     * @return the result of the parent implementation
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item is inflated into the toolbar's ActionMenuView rather than into the menu
        // passed in, and only in edit mode. The click listener is attached in both modes.
        ActionMenuView actionMenuView = findViewById(R.id.action_view);

        if (requestType == 6942) {
            getMenuInflater().inflate(R.menu.menu_delete, actionMenuView.getMenu());
        }

        actionMenuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_delete) {
                    DialogHelper.showDeleteConfirmation(getParentActivity(), new DialogButtonListener() {
                        @Override
                        public boolean onAccept(Dialog dialog, View view) {
                            // Deletion runs only after the user confirms. The record is then
                            // removed and RESULT_OK is reported before finishing.
                            UserPhotoDao.deletePhoto(contentItem);
                            logEvent("Delete_Item", "Photos", "");
                            setResult(RESULT_OK);
                            finish();
                            return false;
                        }

                        @Override
                        public boolean onCancel(Dialog dialog, View view) {
                            return false;
                        }
                    });
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the current inputs into contentItem so that a recreated activity shows the edits.
        // Any exception skips the rest of the copy, but whatever contentItem and tags hold is
        // still saved.
        try {
            contentItem.setTimestamp(dateTimeView.getCalendar().getTimeInMillis());
            contentItem.setNotes(TextViewUtils.getTextString(notesInput));
            contentItem.setTitle(TextViewUtils.getTextString(titleInput));
            measurement.setWeight(TextViewUtils.getFloat(weightInput));
            measurement.setWaist(TextViewUtils.getFloat(waistInput));
            measurement.setWeightUnit(weightUnitSpinner.getSelectedPosition());
            measurement.setWaistUnit(waistUnitSpinner.getSelectedPosition());
            // The measurement object itself goes into the parcel, not its JSON.
            contentItem.item = measurement;
            if (photoUri != null) {
                contentItem.setPhotoPath(photoUri.getPath());
            }
            // Tags are saved as a list. tagsJson is not rewritten here, so on restore the list is
            // used instead of the record's JSON.
            tags = chipLayout.getChips();
        } catch (Exception e) {
        }
        outState.putParcelable("ss.key.content_item", contentItem);
        outState.putParcelableArrayList("ss.key.tags", tags);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void bindViews() {
        actionButton = findViewById(R.id.action_button);
        tipText = findViewById(R.id.tip_text);
        weightInput = findViewById(R.id.weight);
        weightUnitSpinner = findViewById(R.id.weight_unit);
        titleInput = findViewById(R.id.title);
        waistInput = findViewById(R.id.waist);
        waistUnitSpinner = findViewById(R.id.waist_unit);
        dateTimeView = findViewById(R.id.date_time);
        notesInput = findViewById(R.id.notes);
        chipLayout = findViewById(R.id.chip_view);
        selectImageView = findViewById(R.id.select_image);
        imageView = findViewById(R.id.image);
        // The order of these arrays defines the unit numbers stored in the measurement.
        weightUnitSpinner.setItemsFromResource(R.array.weight_unit);
        waistUnitSpinner.setItemsFromResource(R.array.waist_hip_unit);
        // The chips stay hidden until restoreSettings or the tag dialog shows some.
        chipLayout.setVisibility(View.INVISIBLE);
        tipText.setText(pickRandomTip());
    }

    @Override
    public void setListeners() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // verticalOffset runs from 0 down to minus the total scroll range. At half the range or
        // more the container drops to scale 0. Back at 0 it returns to scale 1, and in between it
        // shrinks linearly.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                View v = findViewById(R.id.select_image_container);
                if (Math.abs(verticalOffset) >= (appBarLayout.getTotalScrollRange() / 2) && appBarExpanded) {
                    v.setScaleX(0);
                    v.setScaleY(0);
                    appBarExpanded = false;
                } else if (verticalOffset == 0 && !appBarExpanded) {
                    v.setScaleX(1);
                    v.setScaleY(1);
                    appBarExpanded = true;
                } else {
                    if (Math.abs(verticalOffset) >= (appBarLayout.getTotalScrollRange() / 2)) {
                        return;
                    }
                    // For example, with a scroll range of 400 the half is 200, and an offset of
                    // -100 gives 1 + (-100 / 200) = 0.5.
                    float scale = 1 + ((float) verticalOffset / (appBarLayout.getTotalScrollRange() / 2));
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                }
            }
        });
        actionButton.setOnClickListener(this);
        selectImageView.setOnClickListener(this);
        findViewById(R.id.tags_container).setOnClickListener(this);
    }

    @Override
    public void restoreSettings() {

        try {
            // A null contentItem means nothing came from saved state. The intent item is used if
            // present. Otherwise a new record is made with the current time and the preferred
            // default units.
            if (contentItem == null) {
                contentItem = getIntent().getParcelableExtra("droid_intent_item");
                if (contentItem == null) {
                    contentItem = new ItemRecord();
                    contentItem.setTimestamp(System.currentTimeMillis());
                    measurement = new BodyMeasurement();
                    measurement.setWeightUnit(PreferenceStore.getInt("default_weight_unit", 0));
                    measurement.setWaistUnit(PreferenceStore.getInt("default_waist_unit", 0));
                    contentItem.item = measurement;
                }
            }

            // In edit mode a missing photo file only shows a warning. The rest of the record still
            // loads.
            if (requestType == 6942 && !new File(contentItem.photoPath).exists()) {
                showMessage(getString(R.string.error_photo_deleted));
            }

            measurement = (BodyMeasurement) contentItem.item;
            if (contentItem.title != null) {
                titleInput.setText(contentItem.title);
            }
            dateTimeView.setTime(contentItem.getTimestamp());
            // A weight of zero or less is not written, so the field stays empty instead of showing
            // 0. Waist below is handled the same way.
            if (measurement.getWeight() > 0) {
                TextViewUtils.setFloatText(weightInput, measurement.getWeight());
            }
            if (measurement.getWaist() > 0) {
                TextViewUtils.setFloatText(waistInput, measurement.getWaist());
            }

            weightUnitSpinner.selectByPosition(measurement.getWeightUnit());
            waistUnitSpinner.selectByPosition(measurement.getWaistUnit());

            if (contentItem.getNotes() != null) {
                notesInput.setText(contentItem.getNotes());
            }

            if (tags == null) {
                // Parsed only when no tag list came from saved state.
                Type tagListType = new TypeToken<List<Tag>>() {
                }.getType();
                // Gson returns null for a null tagsJson string, which leads to the placeholder
                // branch below.
                tags = ActivityCleaner.getGson().fromJson(
                        contentItem.getTagsJson(), tagListType);
            }

            if (tags != null && tags.size() > 0) {
                chipLayout.clearChips();
                for (Tag tag : tags) {
                    chipLayout.addChip(tag);
                }
                chipLayout.layoutChips();
                chipLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.placeholder_text).setVisibility(View.INVISIBLE);
            } else {
                chipLayout.setVisibility(View.INVISIBLE);
                findViewById(R.id.placeholder_text).setVisibility(View.VISIBLE);
            }

            // A non-empty path sets photoUri. A photo loaded this way therefore counts as present
            // for saving and for the back check. It is displayed with the same time-based Glide
            // signature used after a pick.
            if ((contentItem.getPhotoPath() != null && contentItem.getPhotoPath().length() > 0)) {
                try {
                    imageView.setVisibility(View.VISIBLE);
                    photoUri = Uri.fromFile(new File(contentItem.photoPath));
                    RequestOptions requestOptions = new RequestOptions().signature(new ObjectKey(System.currentTimeMillis()));
                    Glide.with(getParentActivity())
                            .load(photoUri)
                            .apply(requestOptions)
                            .into(imageView);
                } catch (Exception e) {
                    imageView.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            // Any failure is logged, and the steps after the failing one are skipped.
            logException(e);
        }
    }
}
