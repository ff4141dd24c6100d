/*
 * Robolectric tests of NotificationUtl and the broadcast handling around it, read back through the
 * shadow NotificationManager, ActivityManager and AlarmManager. The first test posts local
 * notifications and checks the enabled and top-activity queries. The second stores texts under
 * timestamp keys with SharePreferenceUtl and sends BOOT_COMPLETED. It expects the past entry to be
 * posted at once, the future one to become a daily RTC_WAKEUP alarm and the store to be emptied;
 * it then replays the alarm's intent. The broadcast helper idles the main looper so receivers run
 * before the asserts.
 */
package com.ixnevio.notification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Makes the shadow ActivityManager report one task whose top activity is
     * NotificationUtl.PATH_ACTIVITY, which the tests treat as the game being in front.
     */
    private void gameInFront() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, NotificationUtl.PATH_ACTIVITY);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void localNotificationIsPostedUnderItsId() {
        NotificationUtl.SendNotification(app, "first", 7);
        // Both calls use id 7, so the second replaces the first and one notification with the text
        // "second" remains.
        NotificationUtl.SendNotification(app, "second", 7);
        assertEquals(1, notifications.size());
        assertEquals("second", text(notifications.getNotification(7)));
        assertEquals("Carrot Operation", notifications.getNotification(7).extras.getString(Notification.EXTRA_TITLE));

        assertTrue(NotificationUtl.AreNotificationsEnabled(app));
        notifications.setNotificationsEnabled(false);
        assertFalse(NotificationUtl.AreNotificationsEnabled(app));
        assertFalse(NotificationUtl.IsTopActivity(app));
        gameInFront();
        assertTrue(NotificationUtl.IsTopActivity(app));
    }

    @Test
    public void bootSchedulesStoredNotificationsAndAlarmPostsThem() {
        long now = System.currentTimeMillis();
        // Keys are trigger times in epoch milliseconds written as strings: one is an hour ahead,
        // the other a second in the past.
        SharePreferenceUtl.putValue(app, String.valueOf(now + 3600000), "later");
        SharePreferenceUtl.putValue(app, String.valueOf(now - 1000), "missed");

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(1, notifications.size());
        assertEquals("missed", text(notifications.getAllNotifications().get(0)));
        assertTrue(SharePreferenceUtl.getKeyValues(app).isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(now + 3600000, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.ixnevio.notification", fired.getAction());

        // Replaying the alarm's saved intent posts one more notification, two in all.
        broadcast(fired);
        assertEquals(2, notifications.size());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With the game in front, the same alarm intent is expected to post nothing; cancelAll has
        // already emptied the list, so 0 shows that no notification was posted.
        gameInFront();
        broadcast(fired);
        assertEquals(0, notifications.size());
    }
}
