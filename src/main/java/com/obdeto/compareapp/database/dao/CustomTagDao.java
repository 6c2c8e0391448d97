/*
 * Reads and writes CUSTOM_TAGS rows through the shared CompareDatabase connection, fetched again
 * on every call so that a closed connection is reopened. Inserts store only the title, so TAG_ID
 * comes from the autoincrement key and KEY_ICON stays empty. Reads build Tag objects whose icon
 * name comes from TagDialogs rather than from the row.
 */
package com.obdeto.compareapp.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import droid.framework.core.model.Tag;

import com.obdeto.compareapp.database.CompareDatabase;
import com.obdeto.compareapp.tags.dialog.TagDialogs;

import droid.base.BaseApplication;

import java.util.ArrayList;

public class CustomTagDao {
    private static final String[] columns = new String[] {"TAG_ID", "KEY_TITLE", "KEY_ICON"};

    private static SQLiteDatabase getDatabase() {
        return CompareDatabase.getDatabase(BaseApplication.getInstance());
    }

    public static int deleteTag(int tag_id) {
        // Returns the number of rows removed, or 0 when no row has that id; the row is deleted
        // outright, while notes and photos are only flagged.
        return getDatabase().delete("CUSTOM_TAGS", "TAG_ID='" + tag_id + "'", null);
    }

    public static long insertTag(Tag tag) {
        ContentValues values = new ContentValues();
        values.put("KEY_TITLE", tag.getTitle());
        // Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert reports.
        return getDatabase().insert("CUSTOM_TAGS", null, values);
    }

    private static Tag readTag(Cursor cursor) {
        // Every tag read gets the same icon, the resource entry name of TagDialogs.getTagIcon(),
        // and not the KEY_ICON column; the last argument is always 0.
        return new Tag(
                cursor.getInt(cursor.getColumnIndex("TAG_ID")),
                BaseApplication.getInstance().getResources().getResourceEntryName(TagDialogs.getTagIcon()),
                cursor.getString(cursor.getColumnIndex("KEY_TITLE")),
                0
        );
    }

    // Case-insensitive check against the stored tag titles
    public static boolean tagExists(String t_name) {
        Cursor cursor = getDatabase().query("CUSTOM_TAGS", columns, null, null, null, null, "TAG_ID DESC");
        if (cursor == null) {
            return false;
        }
        // On an empty table the cursor is already after the last row, so the loop is skipped and
        // false is returned. Example: a stored "Red" matches a t_name of "RED".
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndex("KEY_TITLE")).equalsIgnoreCase(t_name)) {
                cursor.close();
                return true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return false;
    }

    public static ArrayList<Tag> getAllTags() {
        ArrayList<Tag> list = new ArrayList<>();
        Cursor cursor = getDatabase().query("CUSTOM_TAGS", columns,null, null, null, null, "TAG_ID");
        // Rows come back in ascending TAG_ID order, which is insertion order for the autoincrement
        // key; an empty table gives an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Tag tag = readTag(cursor);
            list.add(tag);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
}
