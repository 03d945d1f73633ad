package com.melvevik.privshot.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the uploadQueue table: one row per local file name still to be uploaded. The name is
 * column 0, and a name is queued at most once.
 */
public class CloudDb extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "cloud.db";
    private static final int DATABASE_VERSION = 1;

    public CloudDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE uploadQueue (name TEXT PRIMARY KEY ON CONFLICT IGNORE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
