/*
 * Checks the before/after picker screen reached through the main activity's random navigation
 * entry: each pick goes through a GET_CONTENT request answered with a fixture file, compare needs
 * both photos, the two compare buttons open different screens, and reset clears both picks. It
 * borrows app, idle, jpeg and snackbarText from MyPhotosFragmentTest.
 */
package com.obdeto.compareapp.photos;

import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.app;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.idle;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.jpeg;
import static com.obdeto.compareapp.photos.MyPhotosFragmentTest.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.obdeto.compareapp.CompareMeActivity;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.entry.ItemRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RandomPhotoFragmentTest {

    /** Taps a pick button and hands the picker a photo of this colour. */
    private static void pick(CompareMeActivity activity, View button, int color) throws Exception {
        button.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The file is named after the colour's int value, so Color.RED (-65536) gives
        // pick-65536.jpg and different colours never overwrite each other.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg("pick" + color + ".jpg", color))));
        idle();
    }

    @Test
    public void pickBeforeAndAfterCompareAndReset() throws Exception {
        // The install-source record is set inline because this class has no setUp.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        CompareMeActivity activity = Robolectric.buildActivity(CompareMeActivity.class,
                CompareMeActivity.createIntent(app, R.id.navigation_random)).setup().get();
        idle();
        // The random-photo fragment is taken to be the first attached fragment.
        RandomPhotoFragment fragment = (RandomPhotoFragment) activity.getSupportFragmentManager().getFragments().get(0);

        pick(activity, fragment.addBeforeButton, Color.RED);
        assertEquals(View.VISIBLE, fragment.beforeImage.getVisibility());
        // With only one photo, compare asks for two.
        fragment.compareButton.performClick();
        assertEquals(app.getString(R.string.error_two_photos), snackbarText(activity));

        pick(activity, fragment.addAfterButton, Color.BLUE);
        fragment.sideCompareButton.performClick();
        Intent side = shadowOf(activity).getNextStartedActivity();
        assertEquals(SideComparePhotoActivity.class.getName(), side.getComponent().getClassName());
        // The before photo travels as item_1 and carries the earlier timestamp of the two items.
        ItemRecord before = side.getParcelableExtra("item_1");
        assertEquals(fragment.beforeUri.getPath(), before.photoPath);
        assertTrue(before.timestamp < ((ItemRecord) side.getParcelableExtra("item_2")).timestamp);
        // With both photos present, the main compare button opens the slider comparison.
        fragment.compareButton.performClick();
        assertEquals(SlideComparePhotoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        fragment.resetButton.performClick();
        assertEquals(View.GONE, fragment.beforeImage.getVisibility());
        assertEquals(View.GONE, fragment.afterImage.getVisibility());
        fragment.sideCompareButton.performClick();
        // After reset, side compare starts nothing, so getNextStartedActivity returns null.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
