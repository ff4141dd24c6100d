package com.ixnevio.gamecenter.net;

/**
 * Receives the body of an HTTP reply, or the exception's text when the request failed.
 */
public interface CallBack {
    void callBack(String result);
}
