package com.valrimex.library.widgets.pickers.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user choose an image with the system picker, crops it to the aspect ratio and shape
 * set on the builder, writes it as JPEG to the output uri and reports that uri, or the error.
 * The activity or fragment that starts it must hand its onActivityResult calls on to
 * {@link #onActivityResult(int, int, Intent)}. A cancelled pick reports nothing.
 */
public class ImagePicker {

    public static final int REQUEST_CODE = 0x1C0;
    /** The longer side of the decoded image is brought down to at most this many pixels. */
    private static final int MAX_SIZE = 2048;

    public interface ResultListener {
        void onError(Intent data, Exception e);

        void onImagePicked(Uri resultUri);
    }

    /** Same callbacks as ResultListener, with onSuccess for onImagePicked. */
    public interface Listener {
        void onError(Intent data, Exception e);

        void onSuccess(Uri resultUri);
    }

    private Activity activity;
    private Fragment fragment;
    private final Uri outputUri;
    private final int aspectRatioX;
    private final int aspectRatioY;
    private final CropImageView.CropShape cropShape;
    private ResultListener resultListener;
    /** An error from starting the picker, kept until a listener is set. */
    private Exception startError;

    private ImagePicker(Activity activity, Fragment fragment, Builder builder) {
        this.activity = activity;
        this.fragment = fragment;
        this.outputUri = builder.outputUri;
        this.aspectRatioX = builder.aspectRatioX;
        this.aspectRatioY = builder.aspectRatioY;
        this.cropShape = builder.cropShape;
    }

    private Context getContext() {
        return activity != null ? activity : fragment == null ? null : fragment.getContext();
    }

    private void startForResult(Intent intent) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private void launch() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startForResult(intent);
        } catch (ActivityNotFoundException e) {
            try {
                startForResult(new Intent(Intent.ACTION_PICK).setType("image/*"));
            } catch (ActivityNotFoundException e2) {
                startError = e2;
            }
        }
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
        if (startError != null && resultListener != null) {
            Exception e = startError;
            startError = null;
            resultListener.onError(null, e);
        }
    }

    public void setListener(final Listener listener) {
        setResultListener(listener == null ? null : new ResultListener() {
            @Override
            public void onError(Intent data, Exception e) {
                listener.onError(data, e);
            }

            @Override
            public void onImagePicked(Uri resultUri) {
                listener.onSuccess(resultUri);
            }
        });
    }

    /**
     * Ignores other request codes, a released picker and a cancelled pick.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Context context = getContext();
        if (requestCode != REQUEST_CODE || context == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        ResultListener listener = resultListener;
        try {
            if (data == null || data.getData() == null) {
                throw new FileNotFoundException("No image was returned by the picker");
            }
            Bitmap picked = decode(context.getContentResolver(), data.getData());
            CropImageView cropImageView = new CropImageView(context);
            cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
            cropImageView.setCropShape(cropShape);
            cropImageView.setImageBitmap(picked);
            Bitmap cropped = cropImageView.getCroppedImage();
            // A file uri, as the photo screens give, is written directly.
            OutputStream out = ContentResolver.SCHEME_FILE.equals(outputUri.getScheme())
                    ? new FileOutputStream(outputUri.getPath())
                    : context.getContentResolver().openOutputStream(outputUri);
            if (out == null) {
                throw new FileNotFoundException("Cannot write " + outputUri);
            }
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            if (listener != null) {
                listener.onImagePicked(outputUri);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(data, e);
            }
        }
    }

    /**
     * Drops the activity or fragment and the listener; later results are ignored.
     */
    public void release() {
        activity = null;
        fragment = null;
        resultListener = null;
    }

    private static InputStream openInput(ContentResolver resolver, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot read " + uri);
        }
        return in;
    }

    /**
     * Decodes at a power-of-two sample size and turns the image upright by its EXIF orientation.
     */
    private static Bitmap decode(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = openInput(resolver, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        in = openInput(resolver, uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }

        int degrees = 0;
        in = openInput(resolver, uri);
        try {
            degrees = new ExifInterface(in).getRotationDegrees();
        } catch (Exception ignore) {
            // No readable EXIF data: the image is taken as upright.
        } finally {
            in.close();
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public static class Builder {
        private Uri outputUri;
        private int aspectRatioX = 1;
        private int aspectRatioY = 1;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;

        public Builder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            return this;
        }

        public Builder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        /** The uri the cropped JPEG is written to and reported with. */
        public Builder setOutputUri(Uri outputUri) {
            this.outputUri = outputUri;
            return this;
        }

        /** Same as setOutputUri. */
        public Builder setSourceUri(Uri sourceUri) {
            return setOutputUri(sourceUri);
        }

        /** Opens the system image picker from the fragment, which receives the result. */
        public ImagePicker start(Fragment fragment) {
            ImagePicker picker = new ImagePicker(null, fragment, this);
            picker.launch();
            return picker;
        }

        /** Opens the system image picker from the activity, which receives the result. */
        public ImagePicker build(Activity activity) {
            ImagePicker picker = new ImagePicker(activity, null, this);
            picker.launch();
            return picker;
        }
    }
}
