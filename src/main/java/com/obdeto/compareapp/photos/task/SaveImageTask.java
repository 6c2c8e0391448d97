package com.obdeto.compareapp.photos.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.obdeto.compareapp.task.WeakContextTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Captures a view as a JPEG file in the CompareMe folder on external storage and reports the
 * file's uri. The share text is shown only while the view is captured.
 */
public class SaveImageTask extends WeakContextTask {

    private final View captureView;
    private final View shareText;
    private final String fileName;
    private Bitmap bitmap;
    private File file;

    public SaveImageTask(Context context, View captureView, View shareText, String fileName) {
        super(context);
        this.captureView = captureView;
        this.shareText = shareText;
        this.fileName = fileName;
    }

    @Override
    protected void onPreExecute() {
        // Drawing views must happen on the main thread; only the file is written in the
        // background.
        try {
            shareText.setVisibility(View.VISIBLE);
            bitmap = Bitmap.createBitmap(captureView.getWidth(), captureView.getHeight(), Bitmap.Config.ARGB_8888);
            captureView.draw(new Canvas(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            shareText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (bitmap == null) return Boolean.FALSE;
        try {
            File directory = new File(Environment.getExternalStorageDirectory(), "CompareMe");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            file = new File(directory, fileName);
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return written;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!validateContext(result, true)) {
            return;
        }
        // Lets the gallery list the saved image.
        MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        if (listener != null) {
            listener.onResult(Uri.fromFile(file));
        }
    }
}
