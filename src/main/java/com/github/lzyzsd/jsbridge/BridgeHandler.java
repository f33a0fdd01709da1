/*
 * Native handler that receives a page's data and a callback for replying.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    public void handler(String data, CallBackFunction function);
}
