package com.ixnevio.gamecenter.utl.SreenListener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns each accelerometer reading into the device's rotation angle as Android's
 * OrientationEventListener reports it: 0 upright, 90 with the left side up, 180 upside down,
 * 270 with the right side up, or -1 when the device lies too flat to tell. The angle goes to the
 * handler as message 888 with arg1 = angle.
 */
public class OrientationSensorListener implements SensorEventListener {

    private Handler handler;

    public OrientationSensorListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Gravity with its sign flipped, so it points down in the device's axes.
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        int orientation = -1;
        // Flat unless gravity in the screen's plane is at least half of gravity across it.
        if ((x * x + y * y) * 4 >= z * z) {
            orientation = 90 - (int) Math.round(Math.toDegrees(Math.atan2(-y, x)));
            orientation = (orientation + 360) % 360;
        }
        handler.obtainMessage(888, orientation, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
