package com.ixnevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.gamecenter.GameCenterActivity;
import com.ixnevio.udppush.UdpPushUtl;

import gameserver.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the Unity game's part for the push service: the game's activity starts the push against the
 * push server (here the stand-in on 127.0.0.1), goes to the background, and a pushed message comes
 * up as a notification. Run: mvn test -Dtest=PushExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void pushedMessageBecomesANotification() throws Exception {
        PushServer server = new PushServer(0);
        ActivityController<GameCenterActivity> game = Robolectric.buildActivity(GameCenterActivity.class).setup();
        Activity activity = game.get();

        // What the game's C# script calls.
        UdpPushUtl.startPush(activity, "127.0.0.1", "" + server.getPort(), "player1",
                "com.ixnevio.gamecenter.GameCenterActivity");
        // Android starts the service for that intent.
        Robolectric.buildService(OnlineService.class, shadowOf(activity.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // The player leaves the game (Robolectric reports no running task, so the game is not in front).
        game.pause().stop();

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> server.logins.contains("player1"));
        server.push("1001", "player1", "Your carrots are ready!");
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());

        Notification n = shadowOf(nm).getAllNotifications().get(0);
        System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE)
                + " / " + n.extras.getString(Notification.EXTRA_TEXT));
        server.close();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
