/*
 * Maps ItemRecord objects to USER_PHOTO rows through the shared CompareDatabase connection.
 * insertPhoto sets the creation time, the modified time and a cleared delete flag; updatePhoto
 * rewrites the editable fields and the modified time; deletePhoto removes the photo file and sets
 * the flag. getAllPhotos reads each row through readPhoto, flagged ones included, newest
 * KEY_DATE_TIME first, so callers must check the deleted state themselves.
 */
package com.obdeto.compareapp.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdeto.compareapp.database.CompareDatabase;
import com.obdeto.compareapp.entry.ItemRecord;

import droid.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * ItemRecord fields map to columns: title to KEY_TITLE, itemType to KEY_ITEM_TYPE, itemJson to
 * KEY_PHOTO_ITEM, photoPath to KEY_PHOTO, cloudPhoto to KEY_CLOUD_PHOTO, tagsJson to KEY_TAGS,
 * notes to KEY_NOTES. readPhoto, insertPhoto and updatePhoto must keep this same
 * pairing.
 */
public class UserPhotoDao {

    /**
     * Lists every USER_PHOTO column. readPhoto looks each one up by name, and getColumnIndex
     * returns -1 for any column left out of the query.
     */
    private static final String[] columns = new String[] {"USER_PHOTO_ID" ,"KEY_TITLE", "KEY_ITEM_TYPE", "KEY_PHOTO_ITEM", "KEY_TAGS", "KEY_DATE_TIME", "KEY_NOTES", "KEY_PHOTO", "KEY_CLOUD_PHOTO", "KEY_DEL_FLG", "KEY_CREATED_DATE_TIME", "KEY_LAST_MODIFIED_TIME"};

    private static SQLiteDatabase getDatabase() {
        return CompareDatabase.getDatabase(BaseApplication.getInstance());
    }

    // Flags the row as deleted and removes the file from storage
    public static synchronized int deletePhoto(ItemRecord item) {
        ContentValues values = new ContentValues();
        // Only the flag is set here; KEY_LAST_MODIFIED_TIME keeps its old value, whereas
        // updatePhoto always stamps it.
        values.put("KEY_DEL_FLG", 1);
        // item.photoPath holds the file path stored in KEY_PHOTO. The file is removed first; the row
        // is flagged whether or not the file existed.
        File file = new File(item.photoPath);
        if (file.exists()) {
            file.delete();
        }
        // Returns the number of rows updated; the file has already been removed even when this
        // matches 0 rows.
        return getDatabase().update("USER_PHOTO", values, "USER_PHOTO_ID='" + item.id + "'", null);
    }

    private static ItemRecord readPhoto(Cursor cursor) {
        ItemRecord record = new ItemRecord();
        record.setId(cursor.getInt(cursor.getColumnIndex("USER_PHOTO_ID")));
        record.setTitle(cursor.getString(cursor.getColumnIndex("KEY_TITLE")));
        record.setItemType(cursor.getInt(cursor.getColumnIndex("KEY_ITEM_TYPE")));
        record.setItemJson(cursor.getString(cursor.getColumnIndex("KEY_PHOTO_ITEM")));
        record.setPhotoPath(cursor.getString(cursor.getColumnIndex("KEY_PHOTO")));
        record.setCloudPhoto(cursor.getString(cursor.getColumnIndex("KEY_CLOUD_PHOTO")));
        record.setTagsJson(cursor.getString(cursor.getColumnIndex("KEY_TAGS")));
        record.setNotes(cursor.getString(cursor.getColumnIndex("KEY_NOTES")));
        record.setTimestamp(cursor.getLong(cursor.getColumnIndex("KEY_DATE_TIME")));
        // Any flag value other than 1, including a null column that reads as 0, gives a record
        // that is not deleted.
        record.setDeleted(cursor.getInt(cursor.getColumnIndex("KEY_DEL_FLG")) == 1);
        // The creation time goes to skipTimestamp, while KEY_DATE_TIME goes to setTimestamp above.
        record.skipTimestamp(cursor.getLong(cursor.getColumnIndex("KEY_CREATED_DATE_TIME")));
        record.setModifiedTime(cursor.getLong(cursor.getColumnIndex("KEY_LAST_MODIFIED_TIME")));
        return record;
    }

    public static long insertPhoto(ItemRecord item) {
        ContentValues values = new ContentValues();
        // KEY_ITEM_TYPE, KEY_DATE_TIME and both time columns below are NOT NULL in the schema. The
        // new row id is returned, or -1 when the insert fails.
        values.put("KEY_ITEM_TYPE", item.getItemType());
        values.put("KEY_PHOTO_ITEM", item.getItemJson());
        values.put("KEY_TITLE", item.getTitle());
        values.put("KEY_PHOTO", item.getPhotoPath());
        values.put("KEY_CLOUD_PHOTO", item.getCloudPhoto());
        values.put("KEY_TAGS", item.getTagsJson());
        values.put("KEY_DATE_TIME", item.getTimestamp());
        values.put("KEY_NOTES", item.getNotes());
        values.put("KEY_DEL_FLG", 0);
        // The two separate clock reads can differ by a millisecond, so the created and modified
        // times on a new row are not guaranteed to be equal.
        values.put("KEY_CREATED_DATE_TIME", System.currentTimeMillis());
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        return getDatabase().insert("USER_PHOTO", null, values);
    }

    public static ArrayList<ItemRecord> getAllPhotos() {
        ArrayList<ItemRecord> list = new ArrayList<>();
        // No KEY_DEL_FLG filter here, so flagged rows are returned as well, marked through
        // setDeleted.
        Cursor cursor = getDatabase().query("USER_PHOTO", columns, null, null, null, null, "KEY_DATE_TIME DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ItemRecord item = readPhoto(cursor);
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public static int updatePhoto(ItemRecord item) {
        ContentValues values = new ContentValues();
        // KEY_ITEM_TYPE, KEY_DEL_FLG and KEY_CREATED_DATE_TIME are not written, so an update keeps
        // the values set when the row was inserted.
        values.put("KEY_TITLE", item.getTitle());
        values.put("KEY_PHOTO_ITEM", item.getItemJson());
        values.put("KEY_PHOTO", item.getPhotoPath());
        values.put("KEY_CLOUD_PHOTO", item.getCloudPhoto());
        values.put("KEY_TAGS", item.getTagsJson());
        values.put("KEY_DATE_TIME", item.getTimestamp());
        values.put("KEY_NOTES", item.getNotes());
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        return getDatabase().update("USER_PHOTO", values, "USER_PHOTO_ID='" + item.getId() + "'", null);
    }
}
