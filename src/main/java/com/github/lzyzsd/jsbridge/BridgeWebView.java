/*
 * Extends WebView so a page and native code exchange JSON messages. Page messages enter through
 * postMessage, exposed to the page as "bridge", and are handled on the UI thread. A message with
 * responseId settles a callback stored by send; any other message runs a named handler, or the
 * default handler when no name is given, and that handler's reply goes back under the page's
 * callbackId. Every outgoing message goes through dispatch. The page half is injected again after
 * each page finishes loading, and load errors are forwarded to err404 when it is set.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * WebView that carries JSON messages between the page and handlers registered by name, through
 * the page half in assets/WebViewJavascriptBridge.js.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

	/**
	 * Left null, load errors are ignored.
	 */
	public Err404 err404;

	/**
	 * Registering the same name twice keeps only the later handler.
	 */
	private Map<String, BridgeHandler> messageHandlers = new HashMap<>();
	/**
	 * Pending send callbacks keyed by generated id; each is removed when its reply arrives, so a
	 * second reply with the same id finds nothing.
	 */
	private Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
	private BridgeHandler defaultHandler;
	/**
	 * Pre-incremented in send, so the first id is "java_cb_1", the next "java_cb_2".
	 */
	private long uniqueId = 0;

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addJavascriptInterface(this, "bridge");
		setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					// The "\\A" delimiter makes next() return the whole asset as one token; a
					// missing asset only prints the error, and the page is left without a bridge.
					Scanner scanner = new Scanner(getContext().getAssets().open("WebViewJavascriptBridge.js"), "UTF-8");
					evaluateJavascript(scanner.useDelimiter("\\A").next(), null);
					scanner.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (err404 != null) {
					err404.encounter(failingUrl);
				}
			}
		});
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		messageHandlers.put(handlerName, handler);
	}

	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	@Override
	public void send(String data) {
		send(data, null);
	}

	@Override
	public void send(String data, CallBackFunction responseCallback) {
		String callbackId = null;
		if (responseCallback != null) {
			// No entry is kept when there is no callback, so a page reply then finds nothing to
			// call.
			callbackId = "java_cb_" + (++uniqueId);
			responseCallbacks.put(callbackId, responseCallback);
		}
		dispatch("data", data, "callbackId", callbackId);
	}

	// The page's way in: a reply or a handler call, run on the UI thread.
	@JavascriptInterface
	public void postMessage(final String json) {
		// @JavascriptInterface calls arrive off the UI thread; posting runs the maps and
		// evaluateJavascript on the UI thread.
		post(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject message = new JSONObject(json);
					// The return keeps a reply from also being treated as a handler call; an
					// unknown id is ignored.
					if (message.has("responseId")) {
						CallBackFunction function = responseCallbacks.remove(message.getString("responseId"));
						if (function != null) {
							function.onCallBack(message.optString("responseData"));
						}
						return;
					}
					final String callbackId = message.optString("callbackId", null);
					// An unregistered name yields null and the message is dropped; the default
					// handler serves only messages with no handlerName.
					BridgeHandler handler = message.has("handlerName")
							? messageHandlers.get(message.getString("handlerName")) : defaultHandler;
					if (handler != null) {
						// optString gives "" for missing data and the JSON text for object data.
						handler.handler(message.optString("data"), new CallBackFunction() {

							@Override
							public void onCallBack(String data) {
								if (callbackId != null) {
									dispatch("responseId", callbackId, "responseData", data);
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Hands the page half a message of two keys and values.
	private void dispatch(String key1, String value1, String key2, String value2) {
		Map<String, String> message = new HashMap<>();
		message.put(key1, value1);
		message.put(key2, value2);
		String json = new JSONObject(message).toString();
		// quote makes the JSON a JavaScript string literal, so {"data":"hi"} is passed as
		// "{\"data\":\"hi\"}" for the page to parse.
		evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json) + ")", null);
	}
}
