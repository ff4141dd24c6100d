/*
 * Turns stored reminder entries into alarms, and alarms into notifications. On boot, setAlarmTime
 * reads each entry of the "com.ixnevio" preferences as a millisecond time key with a content
 * value. It hands each entry to putAlarmM and then clears the file. putAlarmM posts at once for a
 * time already passed; otherwise it sets a daily wake-up alarm whose broadcast carries the title,
 * the content and the key as "time". The static alarmRequestCode gives each alarm set in one
 * process its own PendingIntent.
 */
package com.ixnevio.notification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.ixnevio.gamecenter.utl.ResourceUtils;
import com.ixnevio.gamecenter.utl.YLog;

import java.util.List;
import java.util.Map;

/**
 * Handles boot broadcasts and the "com.ixnevio.notification" alarms set in putAlarmM. It posts the
 * alarm's content as a notification only when this app's task is not on top.
 */
public class NotifBroadCast extends BroadcastReceiver {

    public static final String PATH_ACTIVITY = "com.ixnevio.gamecenter.GameCenterActivity";

    @Override
    public void onReceive(Context context, Intent intent) {

        YLog.getInstance().ykLog("onReceive");
        String action = intent.getAction();
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {

            YLog.getInstance().ykLog("NotifBroadCast ACTION_BOOT_COMPLETED");
            setAlarmTime(context);
        } else if (action.equals("com.ixnevio.notification")) {

            YLog.getInstance().ykLog("NotifBroadCast onReceive:" +intent.getStringExtra("title") +":" +intent.getStringExtra("content"));
            // Returning here also skips removeKey, so the entry for this time stays stored when
            // the app was in front.
            if (isTopActivity(context)) {

                YLog.getInstance().ykLog("NotifBroadCast isTopActivity exit");
                return;
            }

            sendNotification(context, intent.getStringExtra("title"), intent.getStringExtra("content"));

            // The "time" extra is the preference key this alarm was built from in putAlarmM.
            SharePreferenceUtl.removeKey(context, intent.getStringExtra("time"));
        }
    }

    private void setAlarmTime(Context context) {

        Map<String, String> map = SharePreferenceUtl.getKeyValues(context);
        YLog.getInstance().ykLog("NotifBroadCast map:" +map);
        // Each key must parse as a long and each value is used as a String; Long.valueOf throws
        // NumberFormatException on any other key, which ends the loop before clear runs.
        for(String key: map.keySet()) {


            YLog.getInstance().ykLog("key:" +key);
            YLog.getInstance().ykLog("content:" +map.get(key));
            putAlarmM(context, map.get(key), Long.valueOf(key));
        }
        YLog.getInstance().ykLog("NotifBroadCast clear");
        // Clears the whole "com.ixnevio" file, including the first-install and dialog values kept
        // there by other callers.
        SharePreferenceUtl.clear(context);
    }

    private void sendNotification(Context context, String title, String content) {
        YLog.getInstance().ykLog("sendNotification........................");
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        // The target is fixed by package and class name. NEW_TASK is needed because a receiver
        // context has no activity task, and the other flags ask to reuse a running instance
        // instead of stacking a new one.
        intent.setComponent(new ComponentName(packageName, PATH_ACTIVITY));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // With request code 0 and no flags, an equal intent returns the same PendingIntent, so all
        // notifications from here share one.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The package name serves as the channel id, so every call recreates the same channel;
            // the system keeps an existing channel's importance when it is recreated.
            String id = context.getPackageName();                               //获取包名，等同channelid
            String name = context.getResources().getString(ResourceUtils.getStringId(context, "app_name"));
            int imp = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, imp);
            mChannel.setDescription("game notfication");
            mChannel.setBypassDnd(true);
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            Notification.Builder builder = new Notification.Builder(context, id)
                    .setSmallIcon(ResourceUtils.getMipmapId(context, "app_icon"))          //小ICON
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getMipmapId(context, "app_icon")))
                    .setContentTitle(context.getString(ResourceUtils.getStringId(context, "app_name"))) //标题
                    .setContentText(content)        //内容
                    .setAutoCancel(true)            //点击后通知消失
                    .setContentIntent(pIntent);

            Notification notification = builder.build();                        //获取构建好的Notification
            // The id is the current time cast to int, that is, its low 32 bits. Posts in different
            // milliseconds therefore get different ids and do not replace each other.
            mNotificationManager.notify((int)System.currentTimeMillis(), notification);

        }else {

            // Below Android O there are no channels, so vibration is set on the notification
            // itself: wait 100 ms, vibrate 200 ms, pause 300 ms, vibrate 400 ms.
            Notification notif = new NotificationCompat.Builder(context)
                    .setSmallIcon(ResourceUtils.getMipmapId(context, "app_icon"))         //小ICON
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getMipmapId(context, "app_icon")))
                    .setContentTitle(context.getString(ResourceUtils.getStringId(context, "app_name"))) //标题
                    .setContentText(content)    //内容
                    .setAutoCancel(true)                                       //点击后通知消失
                    .setVibrate(new long[]{100, 200, 300, 400})
                    .setContentIntent(pIntent).build();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify((int) System.currentTimeMillis(), notif);
        }

        YLog.getInstance().ykLog("zhagnfausd");
    }

    private void putAlarmM(Context context, String content, long time) {

        YLog.getInstance().ykLog("NotifBroadCast putAlarmM:" +content +" " +time);
        // A time already passed, for example a key from before a long power-off, yields one
        // immediate notification and no alarm.
        if (System.currentTimeMillis() > time) {
            YLog.getInstance().ykLog("System.currentTimeMillis() > time");
            YLog.getInstance().ykLog("R.string.ixnevio_app_name:" +context.getString(ResourceUtils.getStringId(context, "app_name")));
            sendNotification(context, context.getString(ResourceUtils.getStringId(context, "app_name")), content);
        } else {

            YLog.getInstance().ykLog("AlarmManager am = (AlarmManager) context");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction("com.ixnevio.notification");   //设置Action
            intent.putExtra("title", context.getString(ResourceUtils.getStringId(context, "app_name")));
            intent.putExtra("content", content);
            intent.putExtra("time", String.valueOf(time));   // the stored key, removed when it fires
            // Request codes 1, 2, 3 and so on keep these PendingIntents apart, because extras
            // alone do not make intents differ for PendingIntent matching.
            PendingIntent pi = PendingIntent.getBroadcast(context, alarmRequestCode, intent, 0);
            alarmRequestCode += 1;
            YLog.getInstance().ykLog("am.set(AlarmManager.RTC_WAKEUP, time, pi);");
            // Repeats every day on wall-clock time, and wakes the device.
            am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pi);
        }
    }

    /**
     * Starts at 1 in each process and is raised only in putAlarmM.
     */
    private static int alarmRequestCode = 1;


    /**
     * Looks only at the first task getRunningTasks returns and compares its top activity's package
     * with this app's; an empty list gives false.
     */
    protected static boolean isTopActivity(Context context) {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packName = context.getApplicationInfo().packageName;

        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList.size() > 0) {

            YLog.getInstance().ykLog("--" +packName +"-------------包名-----------"
                    +taskList.get(0).topActivity.getPackageName());
            if (packName.equals(taskList.get(0).topActivity.getPackageName())) {
                isTop = true;
            }
        }

        return isTop;
    }
}
