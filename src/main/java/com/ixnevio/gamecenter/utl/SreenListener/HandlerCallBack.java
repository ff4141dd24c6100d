package com.ixnevio.gamecenter.utl.SreenListener;

/**
 * Receives the notch side: "left", "right" or "up".
 */
public interface HandlerCallBack {
    void successCallBack(String location);
}
