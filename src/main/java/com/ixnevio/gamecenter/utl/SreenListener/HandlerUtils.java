/*
 * Locks the activity's orientation from accelerometer readings and reports where the notch ends
 * up. onStartNotchScreen stores the landscape flag and resets the stored reading. It then builds a
 * Handler and an OrientationSensorListener that holds it, and registers the listener on the
 * default accelerometer. The Handler acts only on messages with what 888, taking an angle from
 * arg1. onCloseNotchScreen must follow a start, since it uses the SensorManager set there.
 */
package com.ixnevio.gamecenter.utl.SreenListener;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.ixnevio.gamecenter.utl.YLog;

/**
 * 异形屏的适配
 * 监听重力感应的旋转角度，根据旋转角度控制横竖屏
 * 横屏时 45-135 home在右，225-315 home在左
 */
public class HandlerUtils {

    private static SensorManager sm;
    private static OrientationSensorListener listener;
    private static Sensor sensor;
    private static Handler handler;
    /**
     * Kept across starts and never reset, so a landscape message whose angle fits neither range
     * reports the side chosen last, or "left" before any choice.
     */
    private static String m_notchLocation = "left";
    private static boolean mIsLand;
    // 判断当前是什么状态
    private static  final int SENSOR_STATUS_NO_READING = -2;
    // 角度
    private static int morientation = SENSOR_STATUS_NO_READING;


    private static void initNotchScreen(final Activity context, final HandlerCallBack handlerCallBack) {

        // A no-argument Handler binds to the calling thread's Looper, so initNotchScreen must run
        // on a thread that has one, and handleMessage runs there.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // 方向变化消息
                if(msg.what == 888) {
                    int orientation = msg.arg1;
                    if (mIsLand) {
                        // Example: 90 gives reverse landscape and "right"; 270 or -1 gives
                        // landscape and "left"; 0, 180 and the bounds 45 and 135 change nothing.
                        if(orientation > 45 && orientation < 135){
                            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);//横屏
                            m_notchLocation = "right";
                        }else if((orientation > 225 && orientation < 315) ||orientation == -1) {
                            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                            m_notchLocation = "left";
                        }
                        // Runs for every 888 message in landscape mode, even when no range
                        // matched, so the callback can repeat the same side many times.
                        handlerCallBack.successCallBack(m_notchLocation);
                    } else {
                        // morientation is -2 at each start, so only the first portrait message
                        // after a start forces portrait and calls back, provided the reading
                        // stored is -1 or more.
                        if(HandlerUtils.morientation < -1) {
                            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                            m_notchLocation = "up";
                            handlerCallBack.successCallBack(m_notchLocation);
                            HandlerUtils.morientation = orientation;
                        }
                    }

                    YLog.getInstance().ykLog("sendMessageToUnityPlayer："+m_notchLocation);

                }
                super.handleMessage(msg);
            }
        };
        sm = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(handler);
    }


    public static void onStartNotchScreen(Activity context, boolean isLand, final HandlerCallBack handlerCallBack){
        mIsLand = isLand;
        morientation = SENSOR_STATUS_NO_READING;
        initNotchScreen(context, handlerCallBack);
        sm.registerListener(listener,sensor, SensorManager.SENSOR_DELAY_UI);

    }

    public static void onCloseNotchScreen() {
        sm.unregisterListener(listener);
    }

}
