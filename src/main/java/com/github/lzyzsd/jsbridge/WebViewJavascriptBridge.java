/*
 * Sends a data string, optionally with a callback that receives the string reply.
 */
package com.github.lzyzsd.jsbridge;

    /**
     * Javascript 请求处理
     *
     */
    public interface WebViewJavascriptBridge {
        public void send(String data);

        public void send(String data, CallBackFunction responseCallback);
    }
