/*
 * Builds the slider comparison screen straight from item_1 and item_2 extras holding only a photo
 * path and a timestamp. It checks that the older photo lies underneath, that the overlay shows the
 * newer photo only right of the pointer, and that an unreadable file produces an error dialog.
 * AsyncTask work is forced inline for the duration of each test.
 */
package com.obdeto.compareapp.photos;

import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.app;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.idle;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.obdeto.compareapp.R;
import com.obdeto.compareapp.entry.ItemRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideComparePhotoActivityTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Only path and timestamp are set; every other field keeps its default.
     */
    private static ItemRecord record(File photo, long time) {
        ItemRecord record = new ItemRecord();
        record.photoPath = photo.getPath();
        record.timestamp = time;
        return record;
    }

    private static SlideComparePhotoActivity open(ItemRecord item1, ItemRecord item2) {
        Intent intent = new Intent(app, SlideComparePhotoActivity.class)
                .putExtra("item_1", item1).putExtra("item_2", item2);
        // idle() after setup lets the photos load before the caller inspects the views.
        SlideComparePhotoActivity activity = Robolectric.buildActivity(SlideComparePhotoActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void sliderShowsNewerPhotoRightOfPointerAndUnreadablePhotoGivesError() throws Exception {
        // The newer blue photo is passed first, yet the left image is red, so the screen orders
        // the photos by timestamp, not by extra name.
        SlideComparePhotoActivity activity = open(record(jpeg("new.jpg", Color.BLUE), 2000L),
                record(jpeg("old.jpg", Color.RED), 1000L));
        Bitmap left = ((BitmapDrawable) activity.leftImage.getDrawable()).getBitmap();
        assertTrue(Color.red(left.getPixel(15, 20)) > 200);
        // The overlay holds the newer photo only right of the pointer, which starts mid-view.
        Bitmap overlay = ((BitmapDrawable) activity.rightImage.getDrawable()).getBitmap();
        int y = overlay.getHeight() / 2;
        // The pointer starts mid-view, so a quarter of the way across is transparent and three
        // quarters across shows the newer blue photo.
        assertEquals(0, Color.alpha(overlay.getPixel(overlay.getWidth() / 4, y)));
        assertTrue(Color.blue(overlay.getPixel(overlay.getWidth() * 3 / 4, y)) > 200);

        // missing.jpg is never created, so loading fails and the latest dialog carries the loading
        // error.
        open(record(new File(app.getCacheDir(), "missing.jpg"), 1L), record(jpeg("b.jpg", Color.RED), 2L));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals(app.getString(R.string.error_loading_photos), message.getText().toString());
    }
}
