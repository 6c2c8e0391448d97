/*
 * Drives ImagePicker under Robolectric with native graphics, so the PNGs from writePng can really
 * be decoded and cropped. The first test starts the picker from a fragment and returns a picked
 * 400x200 image through the shadow activity. It then checks that a 150x200 JPEG lands at the
 * output URI. The second test builds the picker against an activity and calls onActivityResult
 * directly. It checks which results are ignored, which report errors, one successful crop, and
 * that a released picker does nothing.
 */
package com.valrimex.library.widgets.pickers.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes Bitmap encoding and decoding real, and the size checks on the written
 * files depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {

    /** Hands its results on to the picker, as the photo screens do. */
    public static class HostFragment extends Fragment {
        /**
         * Assigned by the test only after start returns; until then it stays null.
         */
        ImagePicker imagePicker;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results that arrive before the picker is assigned are dropped.
            if (imagePicker != null) {
                imagePicker.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Writes a solid blue PNG of the given size to one fixed cache file and returns its file URI.
     * Each call overwrites "picked.png", so a returned URI points at the latest image only.
     */
    private static Uri writePng(Activity activity, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void pickedImageFromFragmentIsCroppedToThreeByFourAtOutputUri() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HostFragment fragment = new HostFragment();
        // commitNow attaches the fragment at once, before start launches the pick from it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        File output = new File(activity.getCacheDir(), "out.jpeg");
        final List<Uri> picked = new ArrayList<>();

        fragment.imagePicker = new ImagePicker.Builder()
                .setAspectRatio(3, 4)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setOutputUri(Uri.fromFile(output))
                .start(fragment);
        // Attaching the listener after start works because the result only arrives later, at
        // receiveResult.
        fragment.imagePicker.setResultListener(new ImagePicker.ResultListener() {
            @Override
            public void onError(Intent data, Exception e) {
                // Any reported error fails the test.
                throw new AssertionError(e);
            }

            @Override
            public void onImagePicked(Uri resultUri) {
                picked.add(resultUri);
            }
        });

        // getNextStartedActivity also removes the intent from the shadow's queue of started
        // activities.
        Intent pickIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        assertEquals("image/*", pickIntent.getType());

        // The result goes through the activity to the fragment's onActivityResult and on to the
        // picker. The idle then runs any work the picker posted.
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK,
                new Intent().setData(writePng(activity, 400, 200)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, picked.size());
        assertEquals(Uri.fromFile(output), picked.get(0));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, giving the type and size without decoding the pixels.
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(output)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // The result is encoded as JPEG although the picked file was a PNG.
        assertEquals("image/jpeg", options.outMimeType);
        // The whole 200 px height is kept and the width cut to 3/4 of it.
        assertEquals(150, options.outWidth);
        assertEquals(200, options.outHeight);
    }

    @Test
    public void activityFormReportsErrorsAndIgnoresCancelOtherCodesAndReleasedPicker() throws Exception {
        // A plain Activity has no forwarding, so each result below is handed to the picker by
        // hand.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File output = new File(activity.getCacheDir(), "photo.jpeg");
        final List<Object> calls = new ArrayList<>();
        ImagePicker picker = new ImagePicker.Builder()
                .setAspectRatio(3, 4)
                .setSourceUri(Uri.fromFile(output))
                .build(activity);
        picker.setListener(new ImagePicker.Listener() {
            @Override
            public void onError(Intent data, Exception e) {
                calls.add(e);
            }

            @Override
            public void onSuccess(Uri resultUri) {
                calls.add(resultUri);
            }
        });
        // build already launched the pick for a result under REQUEST_CODE.
        assertEquals(ImagePicker.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // A cancel and a result for another request code both give no callback.
        picker.onActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        picker.onActivityResult(ImagePicker.REQUEST_CODE + 1, Activity.RESULT_OK, new Intent().setData(writePng(activity, 30, 40)));
        assertTrue(calls.isEmpty());

        // The picker answered without an image, then with a file that is not one.
        picker.onActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_OK, null);
        File notImage = new File(activity.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        picker.onActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
        // Each bad answer reports an error, and nothing is written to the output file.
        assertEquals(2, calls.size());
        assertTrue(calls.get(0) instanceof Exception);
        assertTrue(calls.get(1) instanceof Exception);
        assertTrue(!output.exists());

        // A 40x40 square at 3:4 keeps its full 40 px height and cuts the width to 40 * 3 / 4 = 30.
        picker.onActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(writePng(activity, 40, 40)));
        assertEquals(Uri.fromFile(output), calls.get(2));
        Bitmap square;
        try (FileInputStream in = new FileInputStream(output)) {
            square = BitmapFactory.decodeStream(in);
        }
        assertNotNull(square);
        assertEquals(30, square.getWidth());
        assertEquals(40, square.getHeight());

        // Deleting the output first lets the check below see whether the released picker writes
        // anything.
        output.delete();
        picker.release();
        picker.onActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(writePng(activity, 40, 40)));
        // Still the three earlier calls: after release a valid result gives no callback.
        assertEquals(3, calls.size());
        assertTrue(!output.exists());
    }
}
