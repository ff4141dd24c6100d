package com.ixnevio.service;

import com.ixnevio.pushNotice.PushNoticeClient;

import org.json.JSONObject;

/**
 * Handles one type of datagram received by PushNoticeClient; runs on its receiving thread.
 */
public interface PushHandler {
    void handle(PushNoticeClient client, JSONObject data) throws Exception;
}
