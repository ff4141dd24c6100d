package com.ixnevio.gamecenter.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's database and, each time it is opened, creates the tables DatabaseManager works
 * on that are missing: "list" holds a hash per file, "serverid" the server id of each user.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ixnevio.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists list (id integer primary key autoincrement, file text, hash text)");
        db.execSQL("create table if not exists serverid (userid text, serverid text)");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
