/*
 * Stores each found song as a row in one SQLite table, created the first time the database is
 * opened. addToHistory inserts one row of text columns, and getH reads every row back into History
 * objects by column position, highest ID first. Nothing deduplicates or removes rows.
 */
package com.zalvanex.canciones.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvanex.canciones.Constructors.History;

import java.util.ArrayList;

/**
 * The find history: one row per found song, in one table whose columns follow History.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "history";

    public DatabaseHelper(Context context) {
        // The schema is version 1 and exists only in onCreate; onUpgrade has no steps, so a
        // changed CREATE statement does not reach a database that already exists.
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getH reads by index, so this column order is the order of the History constructor's
        // arguments: ID, url_photo, iscr, title, artist, spotify_id, deezer_id, youtube_id,
        // find_date. Reordering these columns would shift every field.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, url_photo TEXT, iscr TEXT,"
                + " title TEXT, artist TEXT, spotify_id TEXT, deezer_id TEXT, youtube_id TEXT, find_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds one find. The same song found twice is kept as two rows.
     */
    public void addToHistory(String urlPhoto, String iscr, String title, String artist, String spotifyId,
                             String deezerId, String youtubeId, String findDate) {
        ContentValues values = new ContentValues();
        values.put("url_photo", urlPhoto);
        values.put("iscr", iscr);
        values.put("title", title);
        values.put("artist", artist);
        values.put("spotify_id", spotifyId);
        values.put("deezer_id", deezerId);
        values.put("youtube_id", youtubeId);
        values.put("find_date", findDate);
        getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * Every find, newest first.
     */
    public ArrayList<History> getH() {
        ArrayList<History> list = new ArrayList<>();
        // A null column list returns every column in table order, and AUTOINCREMENT IDs only grow,
        // so ID DESC puts the latest insert first. try-with-resources closes the cursor even if
        // building a History throws.
        try (Cursor c = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, "ID DESC")) {
            while (c.moveToNext()) {
                list.add(new History(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getString(8)));
            }
        }
        return list;
    }
}
