/*
 * Robolectric tests for AudioUtl's record, upload and play cycle, run against a GameHttpServer on
 * a free local port. Each test gets a fresh AudioUtl singleton, a running server and a shadow
 * microphone that gives random bytes at the pace of real 16 kHz 16-bit audio, so how long a
 * recording is depends on wall-clock sleeps. Asynchronous callback results go into a blocking
 * queue that the tests poll with timeouts. The permission dialog is answered by feeding the
 * activity's last permission request back to it.
 */
package com.ixnevio.audiomp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.ixnevio.gamecenter.GameCenterActivity;
import com.ixnevio.gamecenter.utl.ResourceUtils;

import gameserver.GameHttpServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioUtlTest {
    private GameHttpServer server;
    private GameCenterActivity activity;
    private String upload;
    /**
     * Collects every callback outcome in arrival order. Success adds "url time" and failure adds
     * the message alone, so one queue serves both paths.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final AudioUtl.AudioCallBack callBack = new AudioUtl.AudioCallBack() {
        public void audioSuccess(String url, String time) { results.add(url + " " + time); }
        public void audioFailed(String voiceMessage) { results.add(voiceMessage); }
    };

    @Before
    public void setUp() throws Exception {
        // Clears the cached singleton so a recorder or player left by an earlier test cannot leak
        // into this one.
        ReflectionHelpers.setStaticField(AudioUtl.class, "audioUtl", null);
        // Port 0 lets the server pick a free port, which getPort reads back to build the upload
        // URL.
        server = new GameHttpServer(0);
        upload = "http://127.0.0.1:" + server.getPort() + "/upload";
        activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // A microphone giving 16 kHz 16-bit audio in real time from the moment each AudioRecord is made.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Taken when each AudioRecord gets its source, so the audio budget counts from that
            // recorder's creation and not from setUp.
            final long start = System.nanoTime();
            long given;
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                // The short sleep keeps the reader from spinning while little audio has built up.
                try { Thread.sleep(10); } catch (InterruptedException e) { }
                // 62500 ns is one sample period at 16 kHz, and each sample is 2 bytes, so this
                // gives bytes due minus bytes already given, capped at len. Example: 1 s after
                // start, 16000 samples make 32000 bytes due, so with 30000 given a read of 4096
                // returns 2000.
                int n = (int) Math.min(len, (System.nanoTime() - start) / 62500 * 2 - given);
                given += n;
                new Random().nextBytes(b);
                return n;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks that the pending request asks for the microphone alone, then delivers a single result
     * for it through the activity, as the system would after its dialog.
     */
    private void answer(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private void grant() {
        // Grants at application level, so later permission checks pass without any dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Records for about millis of shadow audio, then waits up to 20 s for the callback, because
     * encoding and upload finish off the test thread. Returns null on timeout.
     */
    private String stopAfter(long millis) throws Exception {
        Thread.sleep(millis);
        AudioUtl.getInstance().stopRecord();
        return results.poll(20, TimeUnit.SECONDS);
    }

    private String text(String name) {
        return ResourceUtils.getString(activity, name);
    }

    @Test
    public void recordAndUploadFromTheGame() throws Exception {
        AudioUtl.getInstance().startRecord(activity, upload, "1", "60", callBack);
        // Both the app-level grant and the dialog answer are given, so the permission state
        // matches a user who taps allow.
        grant();
        answer(PackageManager.PERMISSION_GRANTED);
        // About 1.6 s of audio. The reply splits into URL and time, and this length is expected to
        // report "1".
        String[] reply = stopAfter(1600).split(" ");
        assertTrue(reply[0], reply[0].startsWith("http://127.0.0.1:" + server.getPort() + "/files/"));
        assertEquals("1", reply[1]);
        // The upload is MP3: its first frame header says MPEG-2 layer III (16 kHz), mono.
        byte[] mp3 = new URL(reply[0]).openStream().readAllBytes();
        assertTrue(mp3.length > 1000);
        assertEquals((byte) 0xFF, mp3[0]);
        // Masking with 0xFE ignores the protection bit. Masking the fourth byte with 0xC0 keeps
        // only the channel mode bits.
        assertEquals(0xF2, mp3[1] & 0xFE);
        assertEquals(0xC0, mp3[3] & 0xC0);
    }

    @Test
    public void refusedShortAutoStoppedAndOfflineRecordings() throws Exception {
        AudioUtl.getInstance().startRecord(activity, upload, "1", "60", callBack);
        // Denied with no app-level grant, so the failure text comes back and no recording is made.
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(text("need_voice_permissions"), results.poll(5, TimeUnit.SECONDS));

        grant(); // later, in the settings: recording now starts at once
        File dir = new File(activity.getFilesDir(), "vedio");
        assertTrue(dir.createNewFile()); // a file where recordings go: the recorder cannot start
        AudioUtl.getInstance().startRecord(activity, upload, "1", "60", callBack);
        // A recorder that cannot start is expected to report the same text as a refused
        // permission.
        assertEquals(text("need_voice_permissions"), results.poll(5, TimeUnit.SECONDS));
        assertTrue(dir.delete()); // the next recording starts
        AudioUtl.getInstance().startRecord(activity, upload, "1", "60", callBack);
        // 300 ms is too short a recording, so the too-short text is expected in place of a URL.
        assertEquals(text("recording_time_is_too_short"), stopAfter(300));

        // The last argument, "2", sets a 2 s limit, and the auto-stop waits on the main looper,
        // which Robolectric runs only when idled.
        AudioUtl.getInstance().startRecord(activity, upload, "1", "2", callBack);
        // Audio must build up in real time first, since the shadow microphone follows the wall
        // clock and not the paused looper clock.
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the 2 s auto-stop
        assertTrue(results.poll(20, TimeUnit.SECONDS).startsWith("http://127.0.0.1:"));

        // With the server stopped the upload fails, so the network-error text is expected.
        server.stop();
        AudioUtl.getInstance().startRecord(activity, upload, "1", "60", callBack);
        assertEquals(text("network_error_please_record_again"), stopAfter(1600));
    }

    @Test
    public void playFetchesAndPlays() throws Exception {
        // The bytes are never decoded. Playback is shadowed, and the test only compares bytes.
        byte[] mp3 = "not really mp3".getBytes();
        String local = activity.getFilesDir() + "/vedio/up.mp3";
        Files.createDirectories(Paths.get(local).getParent());
        Files.write(Paths.get(local), mp3);
        // Uploads through the helper directly to get a server URL. The reply is a quoted string
        // with the URL after a '~'.
        HttpVedioUtil.getIntence().uploadFile(upload, local, r -> results.add(r));
        String url = results.poll(10, TimeUnit.SECONDS).replace("\"", "").split("~")[1];
        // The local path that playMp3 is expected to download to: the files folder plus the URL's
        // last segment, which keeps its leading slash.
        String path = activity.getFilesDir() + "/vedio/" + url.substring(url.lastIndexOf("/"));
        // Registers that path with ShadowMediaPlayer as a 1000 ms clip with no preparation delay.
        // Without this, the shadow player has no media info for the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));

        AudioUtl.getInstance().playMp3(activity, url, v -> results.add(v));
        assertEquals(url, results.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(mp3, Files.readAllBytes(Paths.get(path)));
        MediaPlayer player = null;
        // Polls up to 100 times at 50 ms (5 s in all) for the player that playMp3 leaves on
        // AudioRecorderMain.util, because playback starts asynchronously.
        for (int i = 0; i < 100 && (player == null || !player.isPlaying()); i++) {
            Thread.sleep(50);
            player = AudioRecorderMain.util == null ? null : AudioRecorderMain.util.mediaPlayer;
        }
        assertTrue(player.isPlaying());
        AudioUtl.getInstance().stopPlayMp3();
        // stopPlayMp3 is expected to release the player, which the shadow records as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
