/*
 * Background task that opens the photo file of each of the two records, decodes it with
 * BitmapFactory and collects the bitmaps. onPostExecute passes the list to the listener once
 * validateContext passes.
 */
package com.obdeto.compareapp.photos.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obdeto.compareapp.entry.ItemRecord;
import com.obdeto.compareapp.task.WeakContextTask;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Decodes the photo files of two records into bitmaps, in the order the records were given. A
 * photo that cannot be read reports an error instead.
 */
public class PhotoLoadTask extends WeakContextTask {

    private final ItemRecord[] records;
    private ArrayList<Bitmap> images;

    public PhotoLoadTask(Context context, ItemRecord item1, ItemRecord item2) {
        super(context);
        records = new ItemRecord[]{item1, item2};
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        images = new ArrayList<>();
        try {
            // Records are visited in constructor order, so when both decode, images index 0 comes
            // from item1 and index 1 from item2.
            for (ItemRecord record : records) {
                FileInputStream in = new FileInputStream(record.photoPath);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // A file that decodes to null stops the loop and returns FALSE. Any bitmap decoded
                // before it stays in the list.
                if (bitmap == null) return Boolean.FALSE;
                images.add(bitmap);
            }
            return Boolean.TRUE;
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

        if (listener != null) {
            listener.onResults(images);
        }
    }
}
