/*
 * Drives one voice-message flow from a singleton. startRecord stores the request and asks for
 * RECORD_AUDIO permission, and an accepted permission calls beginVideo, which starts
 * AudioRecorderMain recording and schedules an automatic stopRecord. stopRecord checks the length,
 * uploads the MP3 through HttpVedioUtil and reports the outcome through AudioCallBack. The
 * vedioStar and isUpdate flags gate these steps, so a second start while recording or uploading is
 * only logged. playMp3 and stopPlayMp3 fetch and play a remote MP3 from the same files folder.
 */
package com.ixnevio.audiomp3;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.utl.PermissionUtl;
import com.ixnevio.gamecenter.utl.ResourceUtils;
import com.ixnevio.gamecenter.utl.YLog;

import java.io.File;

public class AudioUtl {
    /**
     * Created lazily. The Handler field is built with the instance, so the first getInstance call
     * must run on a thread that has a Looper, such as the main thread.
     */
    private static AudioUtl audioUtl;
    private static final String TAG = "ixnevio";
    private String vedioUrl = "";
    private String typeString;
    private String vediotimeString;
    private String serverURL;
    String rootVedioPath = "";
    /**
     * True between a successful beginVideo and the next stopRecord.
     */
    boolean vedioStar = false;
    boolean recordSuccess = true;
    /**
     * True while an upload is in flight, and it blocks both starting and stopping.
     */
    boolean isUpdate = false;
    long recordTime = 0;
    /**
     * Start timestamp in milliseconds, reused as the base name of the raw and MP3 files.
     */
    private long time;

    private Activity activity;
    private AudioCallBack callBack;
    private static final int REQUEST_ALL_PERMISSION_CODE = 10004;
    private static String[] allPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
    };

    public static AudioUtl getInstance() {
        if (audioUtl == null) {
            audioUtl = new AudioUtl();
        }
        return audioUtl;
    }

    /**
     * The three strings are parsed only later, in beginVideo: typeString as the bit-rate code and
     * vediotimeString as a maximum length in seconds.
     */
    public void startRecord(Activity activity, final String serverURL, String typeString, String vediotimeString, AudioCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;

        this.serverURL= serverURL;
        this.typeString=typeString;
        this.vediotimeString=vediotimeString;

        // The result arrives through pcallBack, either directly or after the host forwards
        // onRequestPermissionsResult or onActivityResult.
        PermissionUtl.requestAllPermissions(activity, allPermissions, REQUEST_ALL_PERMISSION_CODE, ResourceUtils.getString(activity, "need_voice_permissions"), pcallBack);
    }
    /**
     * Called either by the user or by the timer. An early call cancels the timer so it cannot fire
     * a second stop.
     */
    public void stopRecord(){
        if (!isUpdate && vedioStar) {
            vedioStar = false;

            YLog.getInstance().ykLog("ykStopVedio");
            handler.removeCallbacks(runnable);
            recordTime = AudioRecorderMain.stopRecording(activity, time);
            // A failed start forces the length to 0, so it is reported as a permission failure
            // instead of being uploaded.
            if (!recordSuccess) {
                recordTime = 0;
            }
            if (recordTime == 0) {
                callBack.audioFailed(ResourceUtils.getString(activity, "recording_failed_no_voice_permission"));
            } else if (recordTime < 1000) {
                callBack.audioFailed(ResourceUtils.getString(activity, "recording_time_is_too_short"));
            } else {
                isUpdate = true;
                HttpVedioUtil.getIntence().uploadFile(vedioUrl, rootVedioPath + time + ".mp3", new CallBack() {
                    @Override
                    public void callBack(String result) {
                        YLog.getInstance().ykLog("callback:" + result);

                        isUpdate = false;

                        // Strips the first and last character, then splits on ~. A reply like
                        // [success~abc] gives success and abc, and abc becomes the reported URL
                        // along with the length in whole seconds, so 3500 ms gives 3.
                        result = result.substring(1, result.length() - 1);

                        String[] temp = result.split("~");

                        if("success".equals(temp[0]))
                            callBack.audioSuccess(temp[1], "" + recordTime / 1000);
                        else
                            callBack.audioFailed(ResourceUtils.getString(activity, "network_error_please_record_again"));
                    }
                });
            }
        }else {
            YLog.getInstance().ykLog("ykStopVedio  isUpdate ");
        }

    }

    /**
     * Accept continues straight into beginVideo, while reject reports the permission message and
     * no recording starts.
     */
    private PermissionUtl.PermissionCallBack pcallBack = new PermissionUtl.PermissionCallBack() {
        @Override
        public void reject(int step, int requestcode) {
            YLog.getInstance().ykLog("PermissionCallBack accept reject:" + " step" + step + " requestCode:" + requestcode);
            callBack.audioFailed(ResourceUtils.getString(activity, "need_voice_permissions"));
        }

        @Override
        public void accept(int requestcode) {
            YLog.getInstance().ykLog("PermissionCallBack accept requestcode:" + requestcode);
            beginVideo();
        }


    };


    /**
     * The host activity must forward this call, and only request code 10004 is handled.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (REQUEST_ALL_PERMISSION_CODE == requestCode) {
            PermissionUtl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults, pcallBack);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_ALL_PERMISSION_CODE == requestCode) {
            PermissionUtl.onActivityResult(activity, requestCode, resultCode, data, pcallBack);
        }

    }

    /**
     * Posts to the Looper of the thread that created the instance.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            stopRecord();
        }
    };

    public void beginVideo() {
        if (!isUpdate && !vedioStar) {
            vedioStar = true;
            YLog.getInstance().ykLog(TAG, "ykStartVedio:" + serverURL+"  "+typeString+"  "+vediotimeString);

            // Files go under the app's private files folder in a vedio subfolder, so time 12345
            // gives 12345.raw and 12345.mp3 there.
            rootVedioPath = activity.getFilesDir().getAbsolutePath() + File.separator + "vedio" + File.separator;
            File file = new File(rootVedioPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            vedioUrl = serverURL;
            // Non-numeric strings make these parse calls throw NumberFormatException, which this
            // method does not catch.
            int bitRate = Integer.valueOf(typeString);
            long vediotime = Long.valueOf(vediotimeString);
            time = System.currentTimeMillis();
            // The timer is posted before recording starts, so a failed start must remove it again
            // below.
            handler.postDelayed(runnable, vediotime * 1000);
            recordSuccess = AudioRecorderMain.startRecording(activity, bitRate, time + ".raw", time + ".mp3", rootVedioPath);
            if (!recordSuccess) {
                handler.removeCallbacks(runnable);
                vedioStar = false;

                callBack.audioFailed(ResourceUtils.getString(activity, "need_voice_permissions"));
            }
        } else {
            YLog.getInstance().ykLog(TAG, "updateing");
        }
    }

    public void playMp3(final Activity activity, final String vedioUrl,final PlayMp3Callback callback) {
        // Overwrites the shared rootVedioPath with the same folder beginVideo uses, so recordings
        // and fetched MP3s share one folder.
        rootVedioPath = activity.getFilesDir().getAbsolutePath() + File.separator + "vedio" + File.separator;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetches the file if it is missing, notifies the caller, then plays the local
                // copy, all on the background thread.
                AudioRecorderMain.playRecordingDownUrl(activity, vedioUrl, rootVedioPath);
                callback.startPlay(vedioUrl);
                String videoName = vedioUrl.substring(vedioUrl.lastIndexOf("/"));
                AudioRecorderMain.playRecording(activity, videoName, rootVedioPath);
            }
        }).start();
    }

    public interface PlayMp3Callback {
        void startPlay(String vedioUrl);
    }

    /**
     * Uses the activity stored by the last startRecord call.
     */
    public void stopPlayMp3() {
        AudioRecorderMain.stopPlayingVideo(activity);
    }




    public interface AudioCallBack {
        void audioSuccess(String url, String time);

        void audioFailed(String voiceMessage);
    }

}
