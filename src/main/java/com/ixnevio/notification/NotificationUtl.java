/*
 * Static notification helpers. SendNotification posts the given content under the app name, and a
 * tap opens GameCenterActivity. IsTopActivity tells whether this app's task comes first in the
 * running-task list. AreNotificationsEnabled reports whether the app may post, choosing its method
 * by Android version. The caller supplies the notification id, so calling again with the same
 * notifyId replaces a notification that is still shown.
 */
package com.ixnevio.notification;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixnevio.gamecenter.utl.ResourceUtils;
import com.ixnevio.gamecenter.utl.YLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NotificationUtl {

    public static final String PATH_ACTIVITY = "com.ixnevio.gamecenter.GameCenterActivity";

    /*
     * @Param String content 显示的内容
     * @Param int notifyId 通知的id
     * */
    public static void SendNotification(Context context, String content, int notifyId) {

        YLog.getInstance().ykLog("JobInfo","NotificationUtl sendNotification........................");
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        // NEW_TASK is needed when the context is not an activity; the other flags ask to bring an
        // existing GameCenterActivity forward.
        intent.setComponent(new ComponentName(packageName, PATH_ACTIVITY));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with no flags returns the same PendingIntent for equal intents, so every
        // notification posted here shares it.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The package name is the channel id, so each call recreates one channel; recreating
            // it does not change an existing channel's importance.
            String id = context.getPackageName();                               //获取包名，等同channelid
            String name = context.getResources().getString(ResourceUtils.getStringId(context, "app_name"));
            int imp = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, imp);
            mChannel.setDescription("game notfication");
            mChannel.setBypassDnd(true);
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            Notification.Builder builder = new Notification.Builder(context, id)
                    .setSmallIcon(ResourceUtils.getMipmapId(context,"app_icon"))          //小ICON
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getMipmapId(context,"app_icon")))
                    .setContentTitle(context.getString(ResourceUtils.getStringId(context, "app_name"))) //标题
                    .setContentText(content)        //内容
                    .setAutoCancel(true)            //点击后通知消失
                    .setContentIntent(pIntent);

            Notification notification = builder.build();                        //获取构建好的Notification
            // A notification still showing under this notifyId is replaced; a new id adds a second
            // one.
            mNotificationManager.notify(notifyId, notification);

        }else {

            // Before Android O, vibration goes on the notification: wait 100 ms, vibrate 200,
            // pause 300, vibrate 400.
            Notification notif = new NotificationCompat.Builder(context)
                    .setSmallIcon(ResourceUtils.getMipmapId(context,"app_icon"))         //小ICON
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getMipmapId(context,"app_icon")))
                    .setContentTitle(context.getString(ResourceUtils.getStringId(context, "app_name"))) //标题
                    .setContentText(content)    //内容
                    .setAutoCancel(true)                                       //点击后通知消失
                    .setVibrate(new long[]{100,200,300,400})
                    .setContentIntent(pIntent).build();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notifyId, notif);
        }
        YLog.getInstance().ykLog("JobInfo","NotificationUtl sendNotification ");
    }


    // 判断当前是否是本APP栈位于顶部
    public static boolean IsTopActivity(Context context) {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packName = context.getApplicationInfo().packageName;

        // Only the first returned task is checked; an empty list leaves the result false.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList.size() > 0) {

            YLog.getInstance().ykLog("JobInfo", "--" +packName +"-------------top activity package-----------"
                    +taskList.get(0).topActivity.getPackageName());
            if (packName.equals(taskList.get(0).topActivity.getPackageName())) {
                isTop = true;
            }
        }

        return isTop;
    }


    // 检测是否获取通知权限  这里区分 安卓7.0 之前的版本 与 7.0 之后的版本
    public static  boolean AreNotificationsEnabled(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android N the platform answers directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return notificationManager.areNotificationsEnabled();
        }
        // From KitKat up to M, AppOpsManager is queried by reflection. The hidden
        // OP_POST_NOTIFICATION constant is read and passed with the uid and package to
        // checkOpNoThrow. Only MODE_ALLOWED counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass = AppOpsManager.class;
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                return true;
            }
        }else {
            return true;
        }
    }
}
