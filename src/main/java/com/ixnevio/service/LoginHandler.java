package com.ixnevio.service;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.pushNotice.PushNoticeClient;

import org.json.JSONObject;

/**
 * The server answers a login only when it accepted it.
 */
public class LoginHandler implements PushHandler {
    @Override
    public void handle(PushNoticeClient client, JSONObject data) {
        OnlineService.islogin = true;
    }
}
