package com.ixnevio.service;

import com.ixnevio.pushNotice.PushNoticeClient;

import org.json.JSONObject;

/**
 * Sends the server's ping back so the server keeps this client.
 */
public class PingHandler implements PushHandler {
    @Override
    public void handle(PushNoticeClient client, JSONObject data) {
        client.send(data);
    }
}
