/*
 * Drives the add/edit screen for body-measurement photos end to end under Robolectric, reaching it
 * the way the app does: from the photo list's action button or a row tap, capturing the started
 * intent and building the screen from it. Tests grant storage permission, run the permission
 * activity and feed the picker result by hand, then send the screen's result back to the list
 * activity so its fragment reloads. Saved state is checked through UserPhotoDao and the stored
 * JSON, while shared helpers and fixtures come from MyPhotosFragmentTest by static import.
 */
package com.obdeto.compareapp.photos;

import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.app;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.idle;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.insert;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.jpeg;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.photos;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.row;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.snackbarText;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.start;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;

import com.obdeto.compareapp.CompareMeActivity;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.database.CompareDatabase;
import com.obdeto.compareapp.database.dao.UserPhotoDao;
import com.obdeto.compareapp.entry.ItemRecord;
import com.obdeto.compareapp.entry.measure.BodyMeasurement;
import com.valrimex.library.permission.DroidPermissionActivity;

import droid.core.cleanup.ActivityCleaner;
import droid.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;

/**
 * NATIVE graphics mode gives real bitmap encoding and decoding, which the JPEG fixtures and the
 * crop-ratio check rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddUpdateWeightPhotoActivityTest {

    @Before
    public void setUp() {
        // Records an installing package for the app on the shadow package manager before each
        // test, so any code reading the install source finds one.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        // Runs AsyncTask work inline on the calling thread, so loads and saves finish inside the
        // click that starts them instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Undoes the executor override so it does not carry into other test classes; closeDatabase
        // is then called after every test.
        ShadowPausedAsyncTask.reset();
        CompareDatabase.closeDatabase();
    }

    /**
     * Parses the row's stored itemJson with the same Gson instance the app code uses, so
     * assertions check what was persisted rather than an in-memory item object.
     */
    private static BodyMeasurement measurement(ItemRecord record) {
        return ActivityCleaner.getGson().fromJson(record.itemJson, BodyMeasurement.class);
    }

    @Test
    public void addPhotoThenItIsListed() throws Exception {
        // The add screen is opened from the list's action button, and the intent it started is
        // kept so the later result can be routed back to the list under that same request.
        CompareMeActivity activity = start();
        MyPhotosFragment fragment = photos(activity);
        fragment.actionButton.performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        AddUpdateWeightPhotoActivity screen = Robolectric.buildActivity(AddUpdateWeightPhotoActivity.class, add).setup().get();
        idle();

        // The picker runs once storage permission is granted; its pick is cropped to 3:4.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.selectImageView.performClick();
        // Building the permission activity is what runs its grant check; only after that and an
        // idle does the screen start the picker, so the next started intent is the pick request.
        Robolectric.buildActivity(DroidPermissionActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        idle();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // jpeg() writes into the app's photo folder; renaming the file into the cache folder makes
        // the picked Uri point outside that folder.
        File source = new File(app.getCacheDir(), "source.jpg");
        assertTrue(jpeg("source.jpg", Color.GREEN).renameTo(source));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        idle();
        // The image view only turns visible once the picked file has been loaded into it.
        assertEquals(View.VISIBLE, screen.imageView.getVisibility());

        screen.titleInput.setText("Day one");
        screen.weightInput.setText("80");
        screen.actionButton.performClick();
        // A successful save finishes the screen with RESULT_OK; the list is checked only after
        // that result is delivered below.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList("Day one"), titles(fragment));
        ItemRecord saved = fragment.photos.get(0);
        assertEquals(80f, ((BodyMeasurement) saved.item).getWeight(), 0.01f);
        Bitmap photo = MyPhotosFragmentTest.decode(new File(saved.photoPath));
        // A 3:4 crop makes width times 4 equal height times 3, e.g. 300x400 gives 1200 on both
        // sides; the third argument is the allowed difference.
        assertEquals(photo.getWidth() * 4, photo.getHeight() * 3, photo.getHeight());
    }

    @Test
    public void editLoadsSavesSurvivesRecreationAndDeletes() throws Exception {
        File file = jpeg("edit.jpg", Color.RED);
        insert("First", 1000L, 80f, 30f, file);
        CompareMeActivity activity = start();
        MyPhotosFragment fragment = photos(activity);
        row(fragment, 0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // Kept as a controller so the same screen can be recreated later in the test.
        ActivityController<AddUpdateWeightPhotoActivity> controller =
                Robolectric.buildActivity(AddUpdateWeightPhotoActivity.class, edit).setup();
        idle();
        AddUpdateWeightPhotoActivity screen = controller.get();
        // Edit mode fills the inputs from the record; weight 80f and waist 30f appear as whole
        // numbers without a trailing .0.
        assertEquals("First", screen.titleInput.getText().toString());
        assertEquals("80", screen.weightInput.getText().toString());
        assertEquals("30", screen.waistInput.getText().toString());

        screen.titleInput.setText("Edited");
        screen.weightInput.setText("79");
        screen.notesInput.setText("Felt good");
        // recreate() destroys and rebuilds the activity, so the edited, unsaved values must come
        // back from saved instance state; the database still holds First and 80 at this point.
        screen = controller.recreate().get();
        idle();
        assertEquals("Edited", screen.titleInput.getText().toString());
        assertEquals("79", screen.weightInput.getText().toString());
        assertEquals("Felt good", screen.notesInput.getText().toString());

        screen.actionButton.performClick();
        assertTrue(screen.isFinishing());
        // The DAO row proves the save: the edited title, notes and weight are stored, and the
        // photo path still points at the original file.
        ItemRecord stored = UserPhotoDao.getAllPhotos().get(0);
        assertEquals("Edited", stored.title);
        assertEquals("Felt good", stored.notes);
        assertEquals(79f, measurement(stored).getWeight(), 0.01f);
        assertEquals(file.getPath(), stored.photoPath);
        // Delivering the edit's result to the list activity is what makes the fragment reload and
        // show the new title.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList("Edited"), titles(fragment));

        // The edit screen's menu deletes the photo after confirmation.
        row(fragment, 0).performClick();
        edit = shadowOf(activity).getNextStartedActivity();
        // A fresh edit screen for the same row is built for the delete path.
        screen = Robolectric.buildActivity(AddUpdateWeightPhotoActivity.class, edit).setup().get();
        idle();
        ActionMenuView menu = screen.findViewById(R.id.action_view);
        // The delete item is fired through the action menu view, then the confirmation dialog's
        // accept button is pressed.
        menu.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        idle();
        assertTrue(fragment.photos.isEmpty());
        assertEquals(View.VISIBLE, fragment.emptyState.getVisibility());
        // Deleting from the edit screen also removes the photo file from storage.
        assertFalse(file.exists());
    }

    @Test
    public void editShowsAndKeepsThePhotosOwnUnits() throws Exception {
        // Settings ask for lb and cm, the units this photo was saved in.
        PreferenceStore.putInt("default_weight_unit", 1);
        PreferenceStore.putInt("default_waist_unit", 1);
        // The record is inserted with default units, then its measurement gets unit 1 for weight
        // and waist and is re-saved as JSON; updatePhoto relies on the id insert() stored on the
        // record.
        ItemRecord record = insert("Pounds", 1000L, 178.6f, 76f, jpeg("lb.jpg", Color.RED));
        BodyMeasurement units = (BodyMeasurement) record.item;
        units.setWeightUnit(1);
        units.setWaistUnit(1);
        record.setItemJson(ActivityCleaner.getGson().toJson(units));
        UserPhotoDao.updatePhoto(record);
        CompareMeActivity activity = start();
        row(photos(activity), 0).performClick();
        AddUpdateWeightPhotoActivity screen = Robolectric.buildActivity(AddUpdateWeightPhotoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        // 178.6 appears unchanged next to lb, so a photo saved in the same units the settings ask
        // for is shown without conversion.
        assertEquals("178.6", screen.weightInput.getText().toString());
        assertEquals("lb", screen.weightUnitSpinner.getText().toString());
        assertEquals("cm", screen.waistUnitSpinner.getText().toString());

        // The waist is typed with a comma as decimal separator; the stored 76.5 shows it is read
        // as a decimal point.
        screen.waistInput.setText("76,5");
        screen.actionButton.performClick();
        BodyMeasurement stored = measurement(UserPhotoDao.getAllPhotos().get(0));
        assertEquals(76.5f, stored.getWaist(), 0.01f);
        // Saving keeps unit 1 on both measures and leaves the untouched weight at 178.6, so
        // nothing is converted on the way back.
        assertEquals(1, stored.getWeightUnit());
        assertEquals(1, stored.getWaistUnit());
        assertEquals(178.6f, stored.getWeight(), 0.01f);
    }

    @Test
    public void missingPhotoAndFutureDateAreRefused() throws Exception {
        // Built with no intent, the screen opens in add mode with no photo.
        AddUpdateWeightPhotoActivity screen = Robolectric.buildActivity(AddUpdateWeightPhotoActivity.class).setup().get();
        idle();
        screen.notesInput.setText("No photo yet");
        // A cancelled pick gives no photo either.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.selectImageView.performClick();
        Robolectric.buildActivity(DroidPermissionActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        idle();
        // A RESULT_CANCELED pick with no data leaves the screen without a photo, so the save that
        // follows must be refused.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        screen.actionButton.performClick();
        idle();
        // The refusal shows a snackbar, keeps the screen open and writes no row.
        assertEquals(app.getString(R.string.error_add_photo), snackbarText(screen));
        assertFalse(screen.isFinishing());
        assertTrue(UserPhotoDao.getAllPhotos().isEmpty());
        // Back with unsaved notes asks first.
        screen.onBackPressed();
        // The discard prompt is read from the latest dialog's content view; the screen stays open
        // while it waits for an answer.
        assertEquals(app.getString(R.string.error_discard_changes),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        assertFalse(screen.isFinishing());

        ItemRecord record = insert("Dated", 1000L, 0f, 0f, jpeg("dated.jpg", Color.RED));
        // An edit intent is built by hand with the record and type extras instead of going through
        // the list.
        Intent edit = new Intent(app, AddUpdateWeightPhotoActivity.class)
                .putExtra("droid_intent_item", record).putExtra("droid_intent_type", 6942);
        screen = Robolectric.buildActivity(AddUpdateWeightPhotoActivity.class, edit).setup().get();
        idle();
        // 2 x 24 x 60 x 60 x 1000 = 172,800,000 ms puts the chosen time two days past the current
        // clock.
        screen.dateTimeView.setTime(System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000L);
        screen.actionButton.performClick();
        idle();
        assertEquals(app.getString(R.string.error_future_date_selected), snackbarText(screen));
        assertFalse(screen.isFinishing());
        // The stored timestamp stays at 1000, so the refused save wrote nothing.
        assertEquals(1000L, UserPhotoDao.getAllPhotos().get(0).timestamp);
    }
}
