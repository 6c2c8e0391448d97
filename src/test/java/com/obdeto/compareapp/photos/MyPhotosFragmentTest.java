/*
 * Exercises the My Photos list inside the main activity: ordering, unit conversion, deletion by
 * flag, multi-select deletion, tag filtering, reloading after settings, and side-by-side
 * comparison with its JPEG export. Its package-private static helpers double as fixtures for the
 * other photo tests, which import them: jpeg() writes a solid-coloured file, insert() stores a row
 * through UserPhotoDao, start() and photos() reach the fragment, and row() forces a layout so view
 * holders exist. UI steps are followed by idle() so posted work and reloads finish before
 * assertions.
 */
package com.obdeto.compareapp.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obdeto.compareapp.CompareMeActivity;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.database.CompareDatabase;
import com.obdeto.compareapp.database.dao.UserPhotoDao;
import com.obdeto.compareapp.entry.ItemRecord;
import com.obdeto.compareapp.entry.measure.BodyMeasurement;
import com.obdeto.compareapp.settings.SettingsActivity;
import com.obdeto.compareapp.tags.dialog.TagDialogs;

import com.valrimex.library.permission.DroidPermissionActivity;
import com.valrimex.library.widgets.basic.DroidCheckBox;

import droid.base.BaseActivity;
import droid.core.cleanup.ActivityCleaner;
import droid.framework.core.model.Tag;
import droid.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * NATIVE graphics gives real pixel data, needed for the colour, alpha and JPEG header checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPhotosFragmentTest {

    /**
     * Shared application used by every helper here and by the other test classes through static
     * import.
     */
    static final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        // AsyncTask work runs inline so database loads complete within the call that triggers
        // them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        // Restores the default executor and calls closeDatabase after each test.
        CompareDatabase.closeDatabase();
    }

    static void idle() {
        // Advances the main looper's clock by 300 ms and runs every task due by then, including
        // delayed posts, so short UI delays and reload callbacks complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A solid-coloured 30x40 JPEG in the app's photo folder. */
    static File jpeg(String name, int color) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "CompareMe/MyPhotos");
        // mkdirs creates the folder on first use; its result is ignored because the folder may
        // already exist, and a repeated name overwrites the earlier file.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the solid colour close to the original for the pixel-threshold
            // checks in the compare tests.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Saves a photo row as the add screen does: measurement JSON in color, tags JSON in material. */
    static ItemRecord insert(String title, long time, float kg, float inches, File photo, Tag... tags) {
        BodyMeasurement measurement = new BodyMeasurement();
        measurement.setWeight(kg);
        measurement.setWaist(inches);
        ItemRecord record = new ItemRecord();
        record.setItemType(1);
        record.setTitle(title);
        record.setTimestamp(time);
        record.setPhotoPath(photo.getPath());
        record.setItemJson(ActivityCleaner.getGson().toJson(measurement));
        // item is set alongside itemJson so callers can read the measurement directly without
        // parsing.
        record.item = measurement;
        // tagsJson is only written when tags are given; with none it stays unset.
        if (tags.length > 0) record.setTagsJson(ActivityCleaner.getGson().toJson(Arrays.asList(tags)));
        // The id returned by the DAO is narrowed to int and kept on the record, which later
        // updatePhoto and deletePhoto calls on the same record depend on.
        record.setId((int) UserPhotoDao.insertPhoto(record));
        return record;
    }

    static CompareMeActivity start() {
        // setup() takes the activity through create, start and resume, and idle() lets the first
        // list load finish.
        CompareMeActivity activity = Robolectric.buildActivity(CompareMeActivity.class).setup().get();
        idle();
        return activity;
    }

    static MyPhotosFragment photos(CompareMeActivity activity) {
        // Returns the first attached MyPhotosFragment and fails the test with an AssertionError
        // when none is present.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyPhotosFragment) return (MyPhotosFragment) fragment;
        }
        throw new AssertionError("My Photos is not shown");
    }

    static ArrayList<String> titles(MyPhotosFragment fragment) {
        ArrayList<String> titles = new ArrayList<>();
        // Titles come out in the fragment's list order, so comparing with a list also checks
        // sorting.
        for (ItemRecord record : fragment.photos) titles.add(record.title);
        return titles;
    }

    static View row(MyPhotosFragment fragment, int position) {
        // An exact 1080x4000 measure and layout makes the RecyclerView bind holders, since
        // findViewHolderForAdapterPosition returns null for rows not laid out; each call lays out
        // again, so rows reflect the latest data.
        fragment.photoList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        fragment.photoList.layout(0, 0, 1080, 4000);
        return fragment.photoList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int valueUnitId, int partId) {
        // Value and unit texts share child ids inside each measurement block, so the block is
        // found first and the part inside it second.
        return ((TextView) row.findViewById(valueUnitId).findViewById(partId)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstInChosenUnitsWithoutDeletedPhotos() throws Exception {
        CompareMeActivity activity = start();
        MyPhotosFragment fragment = photos(activity);
        // With no rows inserted yet the empty-state view is shown.
        assertEquals(View.VISIBLE, fragment.emptyState.getVisibility());

        insert("Old", 1000L, 80f, 30f, jpeg("old.jpg", Color.RED));
        insert("New", 3000L, 70f, 28f, jpeg("new.jpg", Color.BLUE));
        ItemRecord gone = insert("Gone", 2000L, 75f, 29f, jpeg("gone.jpg", Color.GREEN));
        // Gone's timestamp sits between the other two, so leaving it out cannot come from
        // ordering; its file is checked as removed further down.
        UserPhotoDao.deletePhoto(gone);
        // Stored in kg and inches; settings ask for lb (1) and cm (1).
        PreferenceStore.putInt("default_weight_unit", 1);
        PreferenceStore.putInt("default_waist_unit", 1);
        // The fragment sees neither the inserts nor the unit change until resetSelectionAndReload
        // runs and idle lets it finish.
        fragment.resetSelectionAndReload();
        idle();

        // Newest first: New (3000) before Old (1000), with the deleted Gone (2000) left out.
        assertEquals(Arrays.asList("New", "Old"), titles(fragment));
        assertEquals(View.GONE, fragment.emptyState.getVisibility());
        View old = row(fragment, 1);
        // 80 kg becomes 176.4 lb (80 x 2.2046 is about 176.37) and a waist of 30 inches becomes
        // 76.2 cm, shown as 76.
        assertEquals("176.4", text(old, R.id.weight, R.id.value));
        assertEquals("lb", text(old, R.id.weight, R.id.unit));
        assertEquals("76", text(old, R.id.waist, R.id.value));
        assertEquals("cm", text(old, R.id.waist, R.id.unit));
        assertFalse(new File(gone.photoPath).exists());

        // A photo saved without a measurement takes over the row that showed one.
        ItemRecord plain = new ItemRecord();
        plain.setTimestamp(4000L);
        plain.setPhotoPath(jpeg("plain.jpg", Color.RED).getPath());
        UserPhotoDao.insertPhoto(plain);
        // Before the reload, row 0 is still the New row with its measurements, so the GONE seen
        // afterwards comes from rebinding that holder with the plain record.
        assertEquals(View.VISIBLE, row(fragment, 0).findViewById(R.id.body_container).getVisibility());
        fragment.resetSelectionAndReload();
        idle();
        assertEquals(View.GONE, row(fragment, 0).findViewById(R.id.body_container).getVisibility());
    }

    @Test
    public void selectedPhotosAreDeletedAfterConfirmation() throws Exception {
        File keptFile = jpeg("kept.jpg", Color.RED);
        File goneFile = jpeg("gone.jpg", Color.BLUE);
        insert("Kept", 1000L, 0f, 0f, keptFile);
        insert("Gone", 2000L, 0f, 0f, goneFile);
        MyPhotosFragment fragment = photos(start());

        // A long click on row 0, which holds Gone as the newer photo, starts selection mode and
        // shows the delete button.
        row(fragment, 0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, fragment.deleteButton.getVisibility());
        // The selected photo shows its tick.
        DroidCheckBox tick = row(fragment, 0).findViewById(R.id.selected);
        assertTrue(tick.isChecked());
        // The checkbox is drawn into a bitmap of its own size; a non-transparent centre pixel
        // shows the tick is actually painted, not just checked.
        Bitmap drawn = Bitmap.createBitmap(tick.getWidth(), tick.getHeight(), Bitmap.Config.ARGB_8888);
        tick.draw(new Canvas(drawn));
        assertTrue(Color.alpha(drawn.getPixel(tick.getWidth() / 2, tick.getHeight() / 2)) > 0);
        // One selected photo cannot be compared.
        fragment.sideCompareButton.performClick();
        idle();
        assertEquals(app.getString(R.string.error_two_photos), snackbarText(fragment));
        // A tick tapped before the list is laid out again (no adapter position) is ignored.
        row(fragment, 1).performClick();
        tick.performClick();
        // Row 1 is tapped twice so its selection cancels out; only Gone stays selected if the
        // stale tick's tap changed nothing, which the deletion result below confirms.
        row(fragment, 1).performClick();

        fragment.deleteButton.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Accepting the confirmation deletes the selected photo and leaves selection mode, which
        // hides the delete button.
        dialog.findViewById(R.id.button_accept).performClick();
        idle();

        assertEquals(Arrays.asList("Kept"), titles(fragment));
        assertEquals(View.GONE, fragment.deleteButton.getVisibility());
        assertFalse(goneFile.exists());
        assertTrue(keptFile.exists());
        // The raw query shows Gone's row still exists with its delete flag at 1, so deletion marks
        // the row rather than removing it, while the file itself is deleted.
        try (Cursor cursor = CompareDatabase.getDatabase(app).rawQuery(
                "SELECT KEY_DEL_FLG FROM USER_PHOTO WHERE KEY_TITLE = ?", new String[]{"Gone"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
        }
    }

    @Test
    public void afterRecreationReturningFromSettingsReloadsTheList() throws Exception {
        ActivityController<CompareMeActivity> controller = Robolectric.buildActivity(CompareMeActivity.class).setup();
        // The activity is recreated before use, so the result below reaches a rebuilt activity and
        // fragment.
        controller.recreate();
        idle();
        CompareMeActivity activity = controller.get();
        // Inserted after the list loaded, so the row can only appear through a reload.
        insert("Meanwhile", 1000L, 0f, 0f, jpeg("meanwhile.jpg", Color.RED));

        activity.openActivityForResult(SettingsActivity.class, 4786);
        // The started settings intent is answered with RESULT_OK, and that result is what must
        // bring about the reload.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList("Meanwhile"), titles(photos(activity)));
    }

    static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // BitmapFactory returns null for data it cannot decode; the stream is closed either
            // way.
            return BitmapFactory.decodeStream(in);
        }
    }

    static String snackbarText(MyPhotosFragment fragment) {
        // A fragment's messages are read from its host activity's snackbar.
        return snackbarText(fragment.getBaseActivity());
    }

    static String snackbarText(BaseActivity activity) {
        // Reads the message through the Material snackbar_text id inside the activity's snackBar
        // view, so that field must already hold a snackbar.
        TextView text = activity.snackBar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    @Test
    public void tagFilterKeepsOnlyPhotosWithEveryChosenTag() throws Exception {
        ArrayList<Tag> tags = TagDialogs.getDefaultTags(app);
        Tag food = tags.get(0);
        // The first two default tags are used; the name check pins index 1 to the worked-out
        // label.
        Tag workedOut = tags.get(1);
        assertEquals(app.getString(R.string.label_worked_out), workedOut.getName());
        insert("Both", 1000L, 0f, 0f, jpeg("a.jpg", Color.RED), food, workedOut);
        insert("Food", 2000L, 0f, 0f, jpeg("b.jpg", Color.RED), food);
        // Both carries two tags, Food one and None none, and the timestamps give the unfiltered
        // order None, Food, Both.
        insert("None", 3000L, 0f, 0f, jpeg("c.jpg", Color.RED));
        MyPhotosFragment fragment = photos(start());

        fragment.filterButton.performClick();
        assertEquals(View.VISIBLE, fragment.filterView.getVisibility());
        fragment.getView().findViewById(R.id.tags_container).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list_view);
        // Positions 0 and 5 of the tag dialog's list are tapped; accepting yields two chips in the
        // filter view.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        dialog.findViewById(R.id.button_accept).performClick();
        idle();
        assertEquals(2, fragment.chipLayout.getChips().size());

        fragment.filterTagsButton.performClick();
        idle();
        // Only a photo carrying every chosen tag survives, so Food with a single tag is dropped;
        // applying the filter also hides the filter view.
        assertEquals(Arrays.asList("Both"), titles(fragment));
        assertEquals(View.GONE, fragment.filterView.getVisibility());

        // The filter button now clears the filter.
        fragment.filterButton.performClick();
        idle();
        // All three rows return, newest first.
        assertEquals(Arrays.asList("None", "Food", "Both"), titles(fragment));
    }

    @Test
    public void sideComparePutsOlderPhotoLeftAndSaveWritesJpeg() throws Exception {
        insert("Before", 1000L, 0f, 0f, jpeg("before.jpg", Color.RED));
        insert("After", 2000L, 0f, 0f, jpeg("after.jpg", Color.BLUE));
        CompareMeActivity activity = start();
        MyPhotosFragment fragment = photos(activity);

        // The newer photo is first in the list and selected first.
        row(fragment, 0).performLongClick();
        idle();
        row(fragment, 1).performClick();
        idle();
        // Compare is pressed with the newer photo selected first and the older one second.
        fragment.sideCompareButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SideComparePhotoActivity.class.getName(), intent.getComponent().getClassName());

        SideComparePhotoActivity compare = Robolectric.buildActivity(SideComparePhotoActivity.class, intent).setup().get();
        idle();
        Bitmap left = ((BitmapDrawable) compare.leftImage.getDrawable()).getBitmap();
        Bitmap right = ((BitmapDrawable) compare.rightImage.getDrawable()).getBitmap();
        // (15, 20) is the centre of the 30x40 fixture; red on the left and blue on the right show
        // the older photo goes left regardless of selection order.
        assertTrue(Color.red(left.getPixel(15, 20)) > 200 && Color.blue(left.getPixel(15, 20)) < 50);
        assertTrue(Color.blue(right.getPixel(15, 20)) > 200 && Color.red(right.getPixel(15, 20)) < 50);

        // Save asks for storage permission, then writes the captured view as a JPEG.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActionMenuView bottomBar = compare.findViewById(R.id.action_view);
        // Save is fired through the bottom bar's menu; it first starts the permission activity,
        // and building that activity runs the grant before the file is written.
        bottomBar.getMenu().performIdentifierAction(R.id.action_save, 0);
        Intent permission = shadowOf(compare).getNextStartedActivity();
        assertEquals(DroidPermissionActivity.class.getName(), permission.getComponent().getClassName());
        Robolectric.buildActivity(DroidPermissionActivity.class, permission).setup();
        idle();

        assertEquals(app.getString(R.string.info_image_saved_to_gallery), snackbarText(compare));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "CompareMe")
                .listFiles((dir, name) -> name.endsWith(".jpeg"));
        assertEquals(1, saved.length);
        Bitmap image = decode(saved[0]);
        // The image width equals the root container's width, showing the whole comparison view was
        // captured.
        assertEquals(compare.findViewById(R.id.root_container).getWidth(), image.getWidth());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertEquals(2, in.read(head));
        }
        // The first two bytes FF D8 are the JPEG start-of-image marker, so the file holds JPEG
        // data and not just a JPEG name.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }
}
