/*
 * Opens and creates the app's SQLite store, keeping one writable connection in a static field that
 * the DAO classes fetch through getDatabase. The first call, or any call after the connection is
 * closed, builds a new helper and opens a writable database, which runs onCreate when the file is
 * new. closeDatabase releases it, so the next getDatabase call opens a fresh one.
 */
package com.obdeto.compareapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CompareDatabase extends SQLiteOpenHelper {

    /**
     * Shared by every caller; both static methods synchronize on the class, so only one thread
     * replaces or closes it at a time.
     */
    private static SQLiteDatabase database;

    private CompareDatabase(Context context) {
        // Version 1 is passed to the helper; onUpgrade runs only when a higher number is passed
        // here.
        super(context, "CompareMe.db", null, 1);
    }

    // Shared connection, reopened when it has been closed
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            database = new CompareDatabase(context).getWritableDatabase();
        }
        if (!database.isOpen()) {
            database = new CompareDatabase(context).getWritableDatabase();
        }
        return database;
    }

    public static synchronized void closeDatabase() {
        try {
            // If no connection was ever opened, database is null here; the exception is caught and
            // printed, and the field stays null.
            database.close();
            database = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createIndex(SQLiteDatabase db) {
        String query = "CREATE INDEX KEY_DATE_TIME ON USER_PHOTO (KEY_DATE_TIME);";
        db.execSQL(query);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String create_user_photo_table = "CREATE TABLE USER_PHOTO (USER_PHOTO_ID INTEGER PRIMARY KEY AUTOINCREMENT, KEY_TITLE TEXT, KEY_ITEM_TYPE INTEGER NOT NULL, KEY_PHOTO_ITEM TEXT, KEY_TAGS TEXT, KEY_DATE_TIME INTEGER NOT NULL, KEY_NOTES TEXT, KEY_PHOTO TEXT, KEY_CLOUD_PHOTO TEXT, KEY_DEL_FLG INTEGER, KEY_CREATED_DATE_TIME INTEGER NOT NULL, KEY_LAST_MODIFIED_TIME INTEGER NOT NULL);";
        db.execSQL(create_user_photo_table);

        String create_notes_table = "CREATE TABLE NOTES (NOTE_ID INTEGER PRIMARY KEY AUTOINCREMENT, KEY_TITLE TEXT NOT NULL, KEY_DATE_TIME INTEGER NOT NULL, KEY_DEL_FLG INTEGER, KEY_LAST_MODIFIED_TIME INTEGER NOT NULL);";
        db.execSQL(create_notes_table);

        String create_custom_tags_table = "CREATE TABLE CUSTOM_TAGS (TAG_ID INTEGER PRIMARY KEY AUTOINCREMENT, KEY_TITLE TEXT NOT NULL, KEY_ICON TEXT);";
        db.execSQL(create_custom_tags_table);
        // Runs after the tables are created, since the index is built on USER_PHOTO.
        createIndex(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
