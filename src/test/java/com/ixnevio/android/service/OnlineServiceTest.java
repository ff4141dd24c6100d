package com.ixnevio.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixnevio.gamecenter.GameCenterActivity;
import com.ixnevio.udppush.UdpPushUtl;

import gameserver.PushServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives OnlineService under Robolectric against a PushServer or a silent socket on 127.0.0.1. It
 * checks login with new and stored names, ping replies, notifications with repeated ids, merging
 * of the name list kept in the "udp" preferences, and the login retry timer. reset clears the
 * static start count and login flag, which outlive any one service instance. waitFor runs
 * main-looper tasks while it polls, so messages posted from the receiving thread get handled.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Resetting the count makes the stop in the retry test fall on the twenty-first start
        // counted from this test.
        ReflectionHelpers.setStaticField(OnlineService.class, "serverStartCount", 0);
        OnlineService.islogin = false;
    }

    /** Starts the push as the game does and starts the service as Android would for its intent. */
    private OnlineService startPush(int port, String name) {
        Activity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        UdpPushUtl.startPush(activity, "127.0.0.1", "" + port, name, GameCenterActivity.class.getName());
        Intent intent = shadowOf(app).getNextStartedService();
        // create and startCommand run onCreate and onStartCommand with the intent the game's call
        // produced, as Android would.
        return Robolectric.buildService(OnlineService.class, intent).create().startCommand(0, 1).get();
    }

    private void storeNames(String names) {
        // commit writes synchronously, so the service sees the names as soon as it starts.
        app.getSharedPreferences("udp", Context.MODE_PRIVATE).edit().putString("userName", names).commit();
    }

    private String storedNames() {
        return app.getSharedPreferences("udp", Context.MODE_PRIVATE).getString("userName", null);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each round first runs whatever the main
        // looper has queued.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void logsInWithEveryNameAndShowsEachPushedMessageOnce() throws Exception {
        PushServer server = new PushServer(0);
        storeNames("b|a");
        startPush(server.getPort(), "c");
        waitFor(() -> server.logins.size() == 3 && OnlineService.islogin);
        // With "b|a" stored and "c" new, logins go out new name first and then the stored names in
        // their stored order.
        assertEquals(Arrays.asList("c", "b", "a"), server.logins);

        server.ping("b");
        waitFor(() -> server.pings.contains("b"));

        // Robolectric reports no running task, so the game is not in front
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server.push("m1", "b", "hello");
        waitFor(() -> server.acks.size() == 1);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("hello", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // the same id again: acknowledged, not shown again
        server.push("m1", "b", "hello");
        // A repeated id is acknowledged again, but the notification count stays at 1.
        waitFor(() -> server.acks.size() == 2);
        assertEquals(Arrays.asList("m1", "m1"), server.acks);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        server.close();
    }

    @Test
    public void mergesUserNamesKeepingTheEightMostRecentPlusTheNewOne() {
        storeNames("n0|n1|n2|n3|n4|n5|n6|n7|n8|n9");
        // Only the stored names are checked here, so no server runs at this port.
        startPush(1, "x");
        // Ten stored names plus "x" keep "x" and the first eight, n0 to n7, giving 1 + 8 = 9 names
        // and a trailing "|".
        assertEquals("x|n0|n1|n2|n3|n4|n5|n6|n7|", storedNames());

        storeNames("b|a");
        // "a" is already stored, so the list stays "b|a"; the new name "c" is then put in front.
        startPush(1, "a");
        assertEquals("b|a", storedNames());
        startPush(1, "c");
        assertEquals("c|b|a", storedNames());
    }

    @Test
    public void retriesLoginEveryFiveMinutesAndStopsAtTheTwentyFirstStart() throws Exception {
        // The socket receives logins but never answers; the five-second timeout makes receive fail
        // instead of blocking the test.
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        silent.setSoTimeout(5000);
        OnlineService service = startPush(silent.getLocalPort(), "a");
        DatagramPacket login = new DatagramPacket(new byte[512], 512);
        silent.receive(login);
        assertTrue(new String(login.getData(), 0, login.getLength()).contains("\"a\""));

        // no login reply: the timeout logs in again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // After five minutes of looper time without a reply, the login is sent again.
        silent.receive(login);
        assertTrue(new String(login.getData(), 0, login.getLength()).contains("\"a\""));

        // The first start and the first retry count as starts 1 and 2; these eighteen five-minute
        // steps bring the count to 20, and the service keeps running.
        for (int start = 3; start <= 20; start++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        }
        assertTrue(!shadowOf(service).isStoppedBySelf());
        // The next step is the twenty-first start, after which the service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(shadowOf(service).isStoppedBySelf());
        silent.close();
    }
}
