/*
 * Stores notes as Label objects in NOTES through the shared CompareDatabase connection. Deleting a
 * note only sets KEY_DEL_FLG to 1, and getAllNotes selects KEY_DEL_FLG 0, so deleted notes drop
 * out of the lists but stay in the table. Every write stamps KEY_LAST_MODIFIED_TIME with the
 * current time in milliseconds.
 */
package com.obdeto.compareapp.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdeto.compareapp.database.CompareDatabase;
import com.obdeto.compareapp.entry.Label;

import droid.base.BaseApplication;

import java.util.ArrayList;

public class NoteDao {

    /**
     * Only these three columns are queried; readNote looks up each one by name, so each must stay
     * in this list.
     */
    private static final String[] columns = new String[] {"NOTE_ID", "KEY_TITLE", "KEY_DATE_TIME"};

    private static SQLiteDatabase getDatabase() {
        return CompareDatabase.getDatabase(BaseApplication.getInstance());
    }

    // Soft delete: the row stays and is flagged as deleted
    public static int deleteNote(int note_id) {
        ContentValues values = new ContentValues();
        values.put("KEY_DEL_FLG", 1);
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        // Returns the number of rows updated, or 0 when no note has that id.
        return getDatabase().update("NOTES",values, "NOTE_ID='" + note_id + "'", null);
    }

    public static long insertNote(Label label) {
        ContentValues values = new ContentValues();
        values.put("KEY_TITLE", label.getName());
        values.put("KEY_DATE_TIME", label.getTimestamp());
        // Starts at 0, so getAllNotes, which selects KEY_DEL_FLG='0', includes the new note.
        values.put("KEY_DEL_FLG", 0);
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        return getDatabase().insert("NOTES", null, values);
    }

    private static Label readNote(Cursor cursor) {
        Label label = new Label();
        label.setId(cursor.getInt(cursor.getColumnIndex("NOTE_ID")));
        label.setName(cursor.getString(cursor.getColumnIndex("KEY_TITLE")));
        label.setTimestamp(cursor.getLong(cursor.getColumnIndex("KEY_DATE_TIME")));
        return label;
    }

    public static int updateNote(Label label) {
        ContentValues values = new ContentValues();
        values.put("KEY_TITLE", label.getName());
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        // Only the title and the modified time change; the note's KEY_DATE_TIME stays as it was
        // inserted.
        return getDatabase().update("NOTES",values, "NOTE_ID='" + label.getId() + "'", null);
    }

    public static ArrayList<Label> getAllNotes() {
        ArrayList<Label> list = new ArrayList<>();
        // Newest KEY_DATE_TIME comes first. The text '0' matches the integer 0 stored by
        // insertNote because the column has integer affinity.
        Cursor cursor = getDatabase().query("NOTES", columns,"KEY_DEL_FLG='0'", null, null, null, "KEY_DATE_TIME DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Label label = readNote(cursor);
            list.add(label);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
}
