/*
 * Keeps one row per recording in a local SQLite file. The row's id also names the recording's mp3
 * (see App.getSavedFile). Each method opens the database, does its work and closes the helper
 * again, so calls don't share an open connection.
 */
package com.belvifen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvifen.entities.Saved;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The recordings: id, video flag, local date as yyyy-mm-dd hh:mm:ss and duration in milliseconds.
 */
public class RecordingStore extends SQLiteOpenHelper {

    public RecordingStore(Context context) {
        // Version 1. Raising it calls onUpgrade, which leaves the table as it is.
        super(context, "recordings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The video column defaults to 0, and add never sets it, so added rows read back with
        // video false.
        db.execSQL("CREATE TABLE recordings (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " video INTEGER NOT NULL DEFAULT 0, date TEXT NOT NULL, duration INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds a recording made now and returns its id.
     */
    public int add(int duration) {
        ContentValues values = new ContentValues();
        // Uses the device's local time. Locale.US keeps the digits ASCII whatever the device
        // language.
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        values.put("duration", duration);
        try {
            // insert returns the new row id as a long, or -1 on failure, and the cast passes
            // either through as an int.
            return (int) getWritableDatabase().insert("recordings", null, values);
        } finally {
            close();
        }
    }

    /**
     * All recordings, newest first.
     */
    public List<Saved> getAll() {
        List<Saved> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("recordings",
                new String[] {"id", "video", "date", "duration"}, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            Saved saved = new Saved();
            saved.setId(cursor.getInt(0));
            saved.setVideo(cursor.getInt(1) != 0);
            saved.setDate(cursor.getString(2));
            saved.setDuration(cursor.getInt(3));
            list.add(saved);
        }
        cursor.close();
        close();
        return list;
    }

    /**
     * Deletes the recording's row and its file.
     */
    public void delete(Saved saved) {
        getWritableDatabase().delete("recordings", "id = ?", new String[] {String.valueOf(saved.getId())});
        close();
        // The row goes first. File.delete then returns false without throwing if the mp3 is
        // already gone.
        saved.getFile().delete();
    }
}
