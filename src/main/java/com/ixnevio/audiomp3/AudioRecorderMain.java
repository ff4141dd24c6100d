/*
 * Static front end over one shared AudioRecorder2Mp3Util that records to a raw file plus an MP3,
 * stops and converts the recording, plays a local path or a URL, and fetches remote MP3s into a
 * cache folder. Every entry point lazily creates the shared util from the stored bitRate code, so
 * whichever call runs first fixes its constructor argument for the rest of the process.
 * stopRecording converts whatever paths the last startRecording set, so a start must come before
 * each stop.
 */
package com.ixnevio.audiomp3;

import android.app.Activity;
import android.content.Context;

import com.ixnevio.gamecenter.utl.FileUtil;
import com.ixnevio.gamecenter.utl.UpdateAppUtl;
import com.ixnevio.gamecenter.utl.YLog;

import java.io.File;

public class AudioRecorderMain {
    /**
     * Shared by all methods and created only once. It is never reset, so later bitRate values
     * update only the field below and not this instance.
     */
    static AudioRecorder2Mp3Util util;

    /**
     * Code 1, 2 or 3 selects constructor argument 12, 24 or 48, and any other value falls back to
     * 12.
     */
    static int bitRate = 1;

    /**
     * Cleared by the first playRecordingDownUrl call, so the cache folder is handed to
     * deleteDirectory only once per process.
     */
    static boolean isFirstPlay = true;

    /**
     * Stays false until the first start that does not throw, which keeps cleanFile from running
     * before any recording has been made.
     */
    private static boolean canClean=false;

    /**
     * Returns false when any step throws, for example when the recorder cannot start without
     * microphone permission. Paths are joined by plain concatenation, so path must end with a
     * separator.
     */
    public static boolean startRecording(Context context, int bitRate, String rawFileName, String mp3FileName, String path) {
        boolean recordSuccess = true;
        try {
            AudioRecorderMain.bitRate = bitRate;
            if (util == null) {
                switch (bitRate) {
                    case 1:
                        util = new AudioRecorder2Mp3Util(12, context);
                        break;
                    case 2:
                        util = new AudioRecorder2Mp3Util(24, context);
                        break;
                    case 3:
                        util = new AudioRecorder2Mp3Util(48, context);
                        break;
                    default:
                        util = new AudioRecorder2Mp3Util(12, context);
                        break;
                }
            }
            // The target folder is created first so the recorder can write both files into it.
            mkdir(path);
            util.setMp3Path(path + mp3FileName);
            util.setRawPath(path + rawFileName);
            // Skipped on the very first recording. From the second call on, cleanFile(3) runs on
            // the util after the new paths are set.
            if(canClean)
                util.cleanFile(3);
            util.startRecording();
            // Only reached when startRecording did not throw.
            canClean=true;
        } catch (Exception e) {
            e.printStackTrace();
            YLog.getInstance().ykLog("..........录音有错误  无法录音  没有权限！！！！");
            recordSuccess = false;
        }



        YLog.getInstance().ykLog("return recordSuccess; =" + recordSuccess);
        return recordSuccess;

    }

    /**
     * Returns the util's result, which AudioUtl reads as milliseconds. Any exception yields 0,
     * which callers treat as a failed recording.
     */
    public static long stopRecording(Context context, long fileName) {
        try {
            if (util == null) {
                switch (bitRate) {
                    case 1:
                        util = new AudioRecorder2Mp3Util(12, context);
                        break;
                    case 2:
                        util = new AudioRecorder2Mp3Util(24, context);
                        break;
                    case 3:
                        util = new AudioRecorder2Mp3Util(48, context);
                        break;
                    default:
                        util = new AudioRecorder2Mp3Util(12, context);
                        break;
                }
            }
            long vedioTime = util.stopRecordingAndConvertFile();
            YLog.getInstance().ykLog("vedioTime = " + vedioTime);
            return vedioTime;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0L;
        }

    }


    /**
     * Plays path + videoName through the shared util on the calling thread, and errors are only
     * printed.
     */
    public static void playRecording(Context context, String videoName, String path) {
        try {
            if (util == null)
                switch (bitRate) {
                    case 1:
                        util = new AudioRecorder2Mp3Util(12, context);
                        break;
                    case 2:
                        util = new AudioRecorder2Mp3Util(24, context);
                        break;
                    case 3:
                        util = new AudioRecorder2Mp3Util(48, context);
                        break;
                    default:
                        util = new AudioRecorder2Mp3Util(12, context);
                        break;
                }
            util.startPlayPath(path + videoName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void stopPlayingVideo(Context context) {
        try {
            if (util == null)
                switch (bitRate) {
                    case 1:
                        util = new AudioRecorder2Mp3Util(12, context);
                        break;
                    case 2:
                        util = new AudioRecorder2Mp3Util(24, context);
                        break;
                    case 3:
                        util = new AudioRecorder2Mp3Util(48, context);
                        break;
                    default:
                        util = new AudioRecorder2Mp3Util(12, context);
                        break;
                }
            util.stopPlayingVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback of the URL on a new thread so the caller is not blocked. Failures are
     * printed and not reported back.
     */
    public static void playRecordingUrl(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (util == null)
                        switch (bitRate) {
                            case 1:
                                util = new AudioRecorder2Mp3Util(12, context);
                                break;
                            case 2:
                                util = new AudioRecorder2Mp3Util(24, context);
                                break;
                            case 3:
                                util = new AudioRecorder2Mp3Util(48, context);
                                break;
                            default:
                                util = new AudioRecorder2Mp3Util(12, context);
                                break;
                        }
                    util.startPlayPath(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void playRecordingDownUrl(final Context context, final String videoUrl, String path) {

        try {
            // The leading slash is kept: for a URL ending in /a/b.mp3 the name is /b.mp3. A URL
            // without any slash makes substring(-1) throw, and the catch below swallows it.
            String videoName = videoUrl.substring(videoUrl.lastIndexOf("/"));

            String mp3Path = path + videoName;

            // Only the first call in the process passes the folder to FileUtil.deleteDirectory, so
            // files fetched by later calls stay cached.
            if (isFirstPlay) {
                isFirstPlay = false;
                FileUtil.deleteDirectory(path);
            }
            File file = new File(mp3Path);
            // The download happens only when no file with that name exists. The context must be an
            // Activity, or the cast throws and is caught.
            if (!file.exists()) {
                UpdateAppUtl.downfile((Activity) context, videoUrl, mp3Path);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates path together with any missing parents, and the mkdirs result is ignored.
     */
    private static void mkdir(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
    }





}
