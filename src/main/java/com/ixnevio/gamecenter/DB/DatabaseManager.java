/*
 * Keeps one shared SQLite connection for the app and wraps two tables: "list", which maps a file
 * name to a hash, and "serverid", which maps a user id to a server id. The first getIntence call
 * builds the instance and opens a writer and a reader handle from DatabaseHelper. Every later
 * method runs on those two static handles. Lookups return the first matching row's column, or null
 * when no row matches, and SelectAll turns the whole "list" table into a JSONObject. Call close
 * only when all holders of the shared instance are done, because getIntence keeps returning the
 * same instance afterwards.
 */
package com.ixnevio.gamecenter.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnevio.gamecenter.utl.YLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库
 */
public class DatabaseManager {
    private final static String TAG = "ixnevio";
    /**
     * 表名
     */
    private static final String TABLE_NAME = "list";
    /**
     * 删除表 SQL
     */
    private static final String SQL_DROP_TABLE = "drop table if exists " + TABLE_NAME;
    /**
     * 查询SQL
     */
    private static final String SQL_QUERY = "select * from " + TABLE_NAME;
    /**
     * 插入SQL
     */
    private static final String SQL_INSERT = "insert into " + TABLE_NAME + " values (NULL, ?, ?, ?)";

    private Context context;
    /**
     * The single instance, created on the first getIntence call; the Context passed on any later
     * call is ignored.
     */
    private static DatabaseManager db;

    /**
     * 用于读取数据库SQLiteDatabase
     */
    private static SQLiteDatabase databaseReader;
    /**
     * 用于写入数据库SQLiteDatabase
     */
    private static SQLiteDatabase databaseWriter;

    /**
     * 私有化，防止外界实例化
     *
     * @param context
     */
    private DatabaseManager(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // The handles are written through this into static fields, so every user of the singleton
        // reads and writes through the same two connections.
        this.databaseWriter = dbHelper.getWritableDatabase();
        this.databaseReader = dbHelper.getReadableDatabase();
        this.context = context;
    }

    /**
     * 对外提供实例化方法
     */
    public static DatabaseManager getIntence(Context context) {
        // Only the first call constructs, and so only the first Context reaches DatabaseHelper.
        if (db == null) {
            db = new DatabaseManager(context);
        }
        return db;
    }


    /**
     * Closes both shared handles; later calls through the instance still use these same handle
     * objects.
     */
    public void close() {
        databaseWriter.close();
        databaseReader.close();
    }

    /**
     * 删除数据库表
     */
    public void dropTable() {
        // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the drop
        // back; the exception is swallowed, so the method returns normally with no sign of
        // failure.
        databaseWriter.beginTransaction();
        try {
            databaseWriter.execSQL(SQL_DROP_TABLE);
            databaseWriter.setTransactionSuccessful();
        } catch (Exception e) {
        }finally {
            databaseWriter.endTransaction();    //处理完成
        }
    }

    /**
     * 插入数据
     *
     * @param values 相当于hashmap 插入数据格式为 values.put("name", name);     values.put("version", version);
     */

    public boolean insert(ContentValues values) {
        // Returns true whatever insert reports, including its -1 error result. SelectHash and
        // SelectAll read "file" and "hash", so those are the keys a row needs to be found again.
        databaseWriter.insert(TABLE_NAME, null, values);
        return true;
    }
    /**
     * Same statement and result as insert.
     */
    public boolean insert2(ContentValues values) {
        databaseWriter.insert(TABLE_NAME, null, values);
        return true;
    }

    /**
     * 根据file删除记录
     *
     * @param file 文件名
     */
    public boolean delete(  String file  ) {
        try{
            // Removes every row whose file equals the argument exactly; an error is logged and the
            // method still returns true.
            databaseWriter.delete(TABLE_NAME, "file = ?", new String[]{file});
        }
        catch (Exception e) {
            YLog.getInstance().ykLog(e.toString());
        }
        return true;
    }


    /**
     * 删除所有记录
     */
    public boolean deleteAll() {
        YLog.getInstance().ykLog("xzns", "del db");
        // Empties the table but keeps it in place, unlike dropTable, so inserts keep working
        // afterwards.
        databaseWriter.execSQL("DELETE FROM " + TABLE_NAME);
        return true;
    }



    /**
     * 根据file查询hash
     */
    public String SelectHash(String file) {
        // query puts the selection after WHERE and passes no limit argument, so "LIMIT 1" ends the
        // statement. String.valueOf turns a null file into the text "null", so a null argument
        // searches for that literal name.
        Cursor cursor = databaseReader.query(TABLE_NAME, null, "file=? LIMIT 1",
                new String[]{String.valueOf(file)}, null, null, null);
        String hash = null;
        if (cursor.moveToNext()) {
            hash = cursor.getString(cursor.getColumnIndex("hash"));
        }
        cursor.close();
        return hash;
    }

    /**
     * 查询所有记录，以file为键、hash为值
     */
    public JSONObject SelectAll() {
        String file, hash;

        JSONObject json = new JSONObject();


        // Reads every row with no ordering, so when a file name repeats, the row read last wins in
        // the JSON.
        Cursor cursor = databaseReader.query(TABLE_NAME, null, null, null, null, null , null);
        while (cursor.moveToNext()) {
            file = cursor.getString(cursor.getColumnIndex("file"));
            hash = cursor.getString(cursor.getColumnIndex("hash"));
            try {
                // A null hash removes the key instead of storing it. A null file makes put throw
                // JSONException, which is printed, and that row is skipped.
                json.put(file,hash);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        cursor.close();
        return json;
    }

    /**
     * serverid 表
     */
    public void insertServerId(ContentValues values){
        // Adds a row with no duplicate check; SelectUserId later returns only the first match for
        // a user id.
        databaseWriter.insert("serverid", null, values);
    }

    public void updateServerId(String userId,String serverId) {
        YLog.getInstance().ykLog("updateServerId  begin..");
        ContentValues cv = new ContentValues();
        cv.put("serverid", serverId);

        String[] whereArgs = { userId };

        // Changes serverid on every row with this userid; when no row matches, nothing is written,
        // so a row must first exist via insertServerId.
        databaseWriter.update("serverid", cv, "userid=?", whereArgs);

        YLog.getInstance().ykLog("updateServerId  end..");

    }

    public String SelectUserId(String userId) {
        // Same lookup pattern as SelectHash: the first row's serverid, or null, and a null userId
        // searches for the text "null".
        Cursor cursor = databaseReader.query("serverid", null, "userid=? LIMIT 1",
                new String[]{String.valueOf(userId)}, null, null, null);
        String serverId = null;
        if (cursor.moveToNext()) {
            serverId = cursor.getString(cursor.getColumnIndex("serverid"));
        }
        cursor.close();

        return serverId;
    }


}
