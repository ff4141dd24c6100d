/*
 * Static wrappers over two private SharedPreferences files, each method opening its file by name
 * to read, write, remove or clear keys. putFirstInstallValue writes with apply, which saves to
 * disk in the background. The other writers use commit, which saves before returning, and its
 * result is ignored. NotifBroadCast reads the whole "com.ixnevio" file through getKeyValues as
 * time-to-content pairs.
 */
package com.ixnevio.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * "com.ixnevio" holds first-install strings, dialog flags and scheduled notifications together.
 * "NUM" holds a single int under "num".
 */
public class SharePreferenceUtl {

    private static String DB_name = "com.ixnevio";

    /**
     * Returns null when the key is absent.
     */
    public static String getFirstInstallValue(Context context, String key) {

        //1.打开db
        SharedPreferences sp = context.getSharedPreferences(DB_name,
                Context.MODE_PRIVATE);
        //2.读取数据
        String value = sp.getString(key, null);

        return value;
    }
    public static void putFirstInstallValue(Context context, String key, String value) {
        //1.打开db，获取编辑器
        SharedPreferences sp = context.getSharedPreferences(DB_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        //2.写数据
        editor.putString(key, value);
        //3.提交
        editor.apply();
    }

    /**
     * Returns false when the key is absent; getBoolean throws ClassCastException if the key holds
     * a String.
     */
    public static boolean showFirstDialog(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(DB_name, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);

    }

    /**
     * Both putValue overloads write the same file, so a key written first as a String and then as
     * a boolean keeps only the last value.
     */
    public static void putValue(Context context, String key, boolean value) {
        //1.打开db，获取编辑器
        SharedPreferences sp = context.getSharedPreferences(DB_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        //2.写数据
        editor.putBoolean(key, value);
        //3.提交
        editor.commit();
    }

    public static void putValue(Context context, String key, String value) {
        //1.打开db，获取编辑器
        SharedPreferences sp = context.getSharedPreferences(DB_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        //2.写数据
        editor.putString(key, value);
        //3.提交
        editor.commit();
    }


    public static Map<String, String> getKeyValues(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DB_name, Context.MODE_PRIVATE);

        // getAll can include Boolean values written by putValue, so this cast is unchecked, and a
        // caller reading such a value as a String gets a ClassCastException.
        Map<String, String> map = (Map<String, String>) sp.getAll();
        return map;
    }

    public static void removeKey(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences(DB_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DB_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Wipes every key in "com.ixnevio", not only the scheduled notifications.
        editor.clear();
        editor.commit();
    }


    public static void putNUMValue(Context context, int value) {
        //1.打开db，获取编辑器
        SharedPreferences sp = context.getSharedPreferences("NUM",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        //2.写数据
        editor.putInt("num", value);
        //3.提交
        editor.commit();
    }

    /**
     * Returns 0 when nothing is stored, including after clearNum.
     */
    public static int getNUMValue(Context context) {
        //1.打开db
        SharedPreferences sp = context.getSharedPreferences("NUM",
                Context.MODE_PRIVATE);
        //2.读取数据
        int value = sp.getInt("num", 0);

        return value;
    }

    /**
     * Clears only the "NUM" file, leaving "com.ixnevio" untouched.
     */
    public static void clearNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences("NUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

}
