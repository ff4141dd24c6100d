/*
 * Robolectric tests of the notch-screen orientation tracking. onStartNotchScreen is expected to
 * register an accelerometer listener, turn its readings into the activity's requested orientation
 * and pass side names to the callback; onCloseNotchScreen is expected to unregister that listener.
 * The second test drives OrientationSensorListener directly and records the angle it sends in
 * messages whose what is 888. The feed helper delivers one reading, then idles the main looper so
 * that posted handler messages run before the orientation is read.
 */
package com.ixnevio.gamecenter.utl.SreenListener;

import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnevio.gamecenter.GameCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandlerUtilsTest {
    private final Activity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
    /**
     * The sensor must also be added to the shadow SensorManager, as the first test does, before a
     * listener registered for it shows up in getListeners.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** Returns the requested orientation after the reading. */
    private int feed(SensorEventListener l, float x, float y, float z) {
        l.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getRequestedOrientation();
    }

    @Test
    public void notchSideFollowsTheDeviceUntilClosed() {
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer);
        List<String> sides = new ArrayList<>();
        HandlerUtils.onStartNotchScreen(activity, true, sides::add);
        // Takes the first registered listener, so the test relies on onStartNotchScreen having
        // registered one.
        SensorEventListener l = sensors.getListeners().get(0);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, feed(l, 9, 0, 0)); // right side up: 270
        assertEquals(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, feed(l, -9, 0, 0)); // left side up: 90
        assertEquals(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, feed(l, -1, -1, 0)); // 135: no change
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, feed(l, 0, 0, 9)); // flat
        HandlerUtils.onCloseNotchScreen();
        assertFalse(sensors.hasListener(l));

        HandlerUtils.onStartNotchScreen(activity, false, sides::add);
        l = sensors.getListeners().get(0);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, feed(l, -9, 0, 0));
        feed(l, 9, 0, 0);
        HandlerUtils.onCloseNotchScreen();
        // Forcing landscape before the restart means the PORTRAIT expected after the next reading
        // cannot be left over from the previous run.
        activity.setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
        HandlerUtils.onStartNotchScreen(activity, false, sides::add); // started again in portrait
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, feed(sensors.getListeners().get(0), -9, 0, 0));
        assertEquals(List.of("left", "right", "right", "left", "up", "up"), sides);
    }

    @Test
    public void angleIsTheRotationFromUprightOrMinusOneWhenFlat() {
        List<Integer> angles = new ArrayList<>();
        OrientationSensorListener l = new OrientationSensorListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Any other what is recorded as null, so the list assert below also fails if the
                // listener sends other messages.
                angles.add(m.what == 888 ? m.arg1 : null);
            }
        });
        // Expected angles: upright {0,9,0} gives 0, {-9,0,0} gives 90, {0,-9,0} gives 180, {9,0,0}
        // gives 270, and {1,1,0} gives 315. {-1,0,2} still gives 90, while {-1,0,2.01} and
        // face-down {0,0,-9} give -1, so the flat cutoff lies between those two z values.
        float[][] readings = {{0, 9, 0}, {-9, 0, 0}, {0, -9, 0}, {9, 0, 0}, {1, 1, 0}, {-1, 0, 2}, {-1, 0, 2.01f}, {0, 0, -9}};
        for (float[] r : readings) feed(l, r[0], r[1], r[2]);
        assertEquals(List.of(0, 90, 180, 270, 315, 90, -1, -1), angles);
    }
}
