/*
 * Failure callback; jsBridgeActivity's version loads a local 404 page.
 */
package com.github.lzyzsd.jsbridge;

public interface Err404 {
	public void encounter();
	public void encounter(String urlStr);
}
