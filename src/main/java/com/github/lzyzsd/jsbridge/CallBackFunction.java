/*
 * Receives a string reply to a message sent across the bridge.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    public void onCallBack(String data);
}
