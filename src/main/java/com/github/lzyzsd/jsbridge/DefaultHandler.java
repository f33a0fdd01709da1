package com.github.lzyzsd.jsbridge;

/**
 * Handles a page message that names no handler, answering with the data it got.
 */
public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		// Echoes the data unchanged to the page's callback, if it gave one.
		function.onCallBack(data);
	}
}
