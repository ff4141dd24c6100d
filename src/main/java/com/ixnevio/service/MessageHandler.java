/*
 * Copies the fields of a pushed message into a Bundle and posts it to OnlineService's handler.
 * Showing the message then happens on that handler's thread instead of the receiving thread.
 */
package com.ixnevio.service;

import android.os.Bundle;
import android.os.Message;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.pushNotice.PushNoticeClient;

import org.json.JSONObject;

/**
 * Passes a pushed message to OnlineService, which acknowledges and shows it.
 */
public class MessageHandler implements PushHandler {
    @Override
    public void handle(PushNoticeClient client, JSONObject data) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("message", data.getString("message"));
        bundle.putString("id", data.getString("id"));
        // getLong and getString throw when a field is missing, so no message is posted for such a
        // datagram.
        bundle.putLong("userid", data.getLong("userid"));
        Message msg = Message.obtain();
        msg.what = OnlineService.BACK_SERVER_MESSAGE;
        msg.setData(bundle);
        OnlineService.onlineService.handler.sendMessage(msg);
    }
}
