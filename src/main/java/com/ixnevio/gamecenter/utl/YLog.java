/*
 * Provides debug logging and toast helpers gated by a compile-time flag that is set to true. With
 * the flag false, every method returns without output. getInstance lazily creates one shared
 * instance without synchronization. Toast posts to the main looper, so it can be called from any
 * thread.
 */
package com.ixnevio.gamecenter.utl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class YLog {

    public static final String TAG = "ixnevio";

    private static YLog ykLog;

    /**
     * 测试模式 true 打开log输出
     *
     */
    private static final boolean isDebugMode = true;

    /**
     * Bound to the main looper when the class loads, so toasts show on the UI thread whatever
     * thread calls Toast.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private YLog() {
    }

    public static YLog getInstance() {
        if (ykLog == null) {
            ykLog = new YLog();
        }
        return ykLog;
    }

    public void ykLog(String content) {
        if (isDebugMode) {
            System.out.println(content);
        }
    }

    public void ykLog(String tag, String content) {
        if (isDebugMode) {
            // The tag is used as given, and the content gets a "msg: " prefix.
            Log.d(tag, "msg: " + content);
        }
    }

    public static void Log(String msg) {
        if (isDebugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void Toast(final Context context, final String msg) {
        if (!isDebugMode) return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
