package com.ixnevio.audiomp3;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records 16-bit mono PCM from the microphone into the raw file, encodes it to the MP3 file at
 * bitRate kbps with jump3r, and plays MP3 files or URLs with MediaPlayer.
 */
public class AudioRecorder2Mp3Util {
    private static final int SAMPLE_RATE = 16000;

    private final int bitRate;
    private String rawPath;
    private String mp3Path;
    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean isRecording = false;
    private long pcmBytes;
    MediaPlayer mediaPlayer;

    public AudioRecorder2Mp3Util(int bitRate, Context context) {
        this.bitRate = bitRate;
    }

    public void setRawPath(String rawPath) {
        this.rawPath = rawPath;
    }

    public void setMp3Path(String mp3Path) {
        this.mp3Path = mp3Path;
    }

    /**
     * Starts reading the microphone into the raw file on its own thread. Throws when the raw file
     * or the microphone cannot be opened, or recording cannot start, e.g. without the RECORD_AUDIO
     * permission.
     */
    public void startRecording() throws IOException {
        final FileOutputStream out = new FileOutputStream(rawPath);
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IllegalStateException("AudioRecord not initialized");
        }
        audioRecord.startRecording();
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            throw new IllegalStateException("AudioRecord not recording");
        }
        final byte[] buffer = new byte[bufferSize];
        pcmBytes = 0;
        isRecording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isRecording) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                            pcmBytes += read;
                        }
                    }
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        recordThread.start();
    }

    /**
     * Stops recording, encodes the raw file to the MP3 file and returns the length of the
     * recorded audio in milliseconds.
     */
    public long stopRecordingAndConvertFile() throws Exception {
        isRecording = false;
        recordThread.join();
        audioRecord.stop();
        audioRecord.release();

        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                bitRate, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        FileInputStream in = new FileInputStream(rawPath);
        FileOutputStream out = new FileOutputStream(mp3Path);
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        int read;
        while ((read = in.read(pcm)) > 0) {
            out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
        }
        out.write(mp3, 0, encoder.encodeFinish(mp3));
        encoder.close();
        in.close();
        out.close();
        return pcmBytes * 1000 / (SAMPLE_RATE * 2);
    }

    /**
     * 1 deletes the raw file, 2 the MP3 file, 3 both.
     */
    public void cleanFile(int type) {
        if (type == 1 || type == 3) {
            new File(rawPath).delete();
        }
        if (type == 2 || type == 3) {
            new File(mp3Path).delete();
        }
    }

    public void startPlayPath(String path) throws IOException {
        stopPlayingVideo();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public void stopPlayingVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
