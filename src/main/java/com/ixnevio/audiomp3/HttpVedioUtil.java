/*
 * Uploads run on one shared single-thread executor, so they leave the caller's thread and go out
 * one at a time in call order. getIntence builds the shared instance lazily. Each call writes one
 * part header, the file's bytes and the closing delimiter, then reads the whole reply and hands
 * its text to the callback.
 */
package com.ixnevio.audiomp3;

import com.ixnevio.gamecenter.net.CallBack;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Uploads a recorded voice file to the game's server as multipart/form-data.
 */
public class HttpVedioUtil {
    private static HttpVedioUtil httpVedioUtil;
    /**
     * The boundary appears in both the Content-Type header and the body's delimiters; the two must
     * match for the server to split the parts.
     */
    private static final String BOUNDARY = "----ixnevioBoundary";
    private Executor executor = Executors.newSingleThreadExecutor();

    public static HttpVedioUtil getIntence() {
        if (httpVedioUtil == null) {
            httpVedioUtil = new HttpVedioUtil();
        }
        return httpVedioUtil;
    }

    /**
     * Posts filePath as the form field "file" on a background thread. The callback runs on that
     * thread and gets the reply body, or the exception's text when the upload failed.
     */
    public void uploadFile(final String url, final String filePath, final CallBack callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    OutputStream out = conn.getOutputStream();
                    // The file name is the text after the last "/": "/sdcard/rec/v.mp3" gives
                    // "v.mp3", and a path with no "/" gives the whole path, because lastIndexOf
                    // returns -1.
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                            + fileName + "\"\r\nContent-Type: audio/mpeg\r\n\r\n").getBytes("UTF-8"));
                    FileInputStream in = new FileInputStream(filePath);
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                    in.close();
                    // The leading CRLF ends the file bytes, and the trailing "--" marks the last
                    // part.
                    out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    // Reading the reply completes the request; a status of 400 or more makes
                    // getInputStream throw, so result becomes the exception's text.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line breaks, so a reply of several lines arrives joined
                        // with no separator.
                        result += line;
                    }
                    reader.close();
                } catch (Exception e) {
                    result = e.toString();
                }
                // Reached on success and on failure alike, so the callback runs exactly once per
                // upload.
                callback.callBack(result);
            }
        });
    }
}
