/*
 * Background task that reads every photo record from UserPhotoDao and skips those marked deleted.
 * For records of item type 1 it parses the measurement JSON and applies the unit preferences
 * before adding the record to the list. The list is filled in doInBackground and handed to the
 * listener in onPostExecute, only after validateContext passes.
 */
package com.obdeto.compareapp.photos.task;

import android.content.Context;

import droid.core.cleanup.ActivityCleaner;

import com.obdeto.compareapp.database.dao.UserPhotoDao;
import com.obdeto.compareapp.entry.ItemRecord;
import com.obdeto.compareapp.entry.measure.BodyMeasurement;
import com.obdeto.compareapp.task.WeakContextTask;
import com.obdeto.compareapp.util.UnitConverter;

import java.util.ArrayList;

/**
 * Loads the saved photos, newest first, leaving out the ones flagged as deleted. Each record's
 * measurement is read from its JSON and converted to the units chosen in settings.
 */
public class LoadItemsTask extends WeakContextTask {

    private ArrayList<ItemRecord> items;

    public LoadItemsTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        items = new ArrayList<>();
        try {
            for (ItemRecord record : UserPhotoDao.getAllPhotos()) {
                if (record.deleted) continue;
                if (record.itemType == 1) {
                    record.item = ActivityCleaner.getGson().fromJson(record.itemJson, BodyMeasurement.class);
                    // Gson returns null for null or empty JSON, so an empty measurement is put in
                    // its place and the unit conversion below always gets an object.
                    if (record.item == null) record.item = new BodyMeasurement();
                    UnitConverter.applyUnitPreferences(record);
                }
                items.add(record);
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
            listener.onResults(items);
        }
    }
}
