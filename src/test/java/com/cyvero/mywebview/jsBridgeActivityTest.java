/*
 * Robolectric tests of jsBridgeActivity's BridgeWebView that play both sides of the bridge without
 * a real page. fromPage feeds JSON through postMessage and runs the posted work; toPage decodes
 * the script native last evaluated back into the message it carried. Together they check the
 * view's settings, page-half injection, the named handlers, the default handler's reply, a send
 * round trip and the 404 fallback.
 */
package com.cyvero.mywebview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class jsBridgeActivityTest {
	private static final String URL = "http://127.0.0.1:8080/jsnv";
	/**
	 * The "url" extra chooses the page the activity loads, checked against URL below.
	 */
	private BridgeWebView web = Robolectric.buildActivity(jsBridgeActivity.class,
			new Intent().putExtra("url", URL)).setup().get().findViewById(R.id.js_bridge);

	// Plays the page's part: a message in.
	private void fromPage(String json) {
		web.postMessage(json);
		// postMessage only posts a Runnable, so idling runs it before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The message that native last ran in the page.
	private JSONObject toPage() throws Exception {
		String js = shadowOf(web).getLastEvaluatedJavascript();
		// Takes the text between the first "(" and the final ")", which is a quoted string
		// literal; nextValue unquotes it to JSON text, which is then parsed.
		return new JSONObject((String) new JSONTokener(js.substring(js.indexOf('(') + 1, js.length() - 1)).nextValue());
	}

	@Test
	public void opensPageAndLoadsPageHalf() {
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getDomStorageEnabled());
		assertTrue(web.getSettings().getUserAgentString().endsWith("APP_Android"));
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		// The view itself is the "bridge" object the page calls.
		assertSame(web, shadowOf(web).getJavascriptInterface("bridge"));
		// Firing onPageFinished by hand triggers injection of the asset script, recognized here by
		// a line from its text.
		shadowOf(web).getWebViewClient().onPageFinished(web, URL);
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
	}

	@Test
	public void toRefreshToastsOnlyForJson() {
		// String data gives no toast, while object data, which reaches the handler as JSON text,
		// does.
		fromPage("{\"handlerName\":\"toRefresh\",\"data\":\"not json\"}");
		assertNull(ShadowToast.getLatestToast());
		fromPage("{\"handlerName\":\"toRefresh\",\"data\":{\"toRefresh\":1}}");
		assertEquals("toRefresh......", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thdPayToasts() {
		fromPage("{\"handlerName\":\"thdPay\"}");
		assertEquals("thdPay第三支付启动SDK...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void defaultHandlerAnswersPageCallback() throws Exception {
		// With no handlerName this goes to the activity's default handler; the reply is expected
		// to echo the data under the page's callbackId.
		fromPage("{\"data\":\"hi\",\"callbackId\":\"cb_1\"}");
		assertEquals("cb_1", toPage().getString("responseId"));
		assertEquals("hi", toPage().getString("responseData"));
	}

	@Test
	public void sendReachesPageAndReplyComesBack() throws Exception {
		String[] reply = new String[1];
		// A one-slot array lets the lambda store the reply.
		web.send("hello", data -> reply[0] = data);
		assertEquals("hello", toPage().getString("data"));
		// Answers with the id send generated, as the page half would.
		fromPage("{\"responseId\":\"" + toPage().getString("callbackId") + "\",\"responseData\":\"ok\"}");
		assertEquals("ok", reply[0]);
	}

	@Test
	public void failedLoadShowsLocal404Page() {
		// Same error path as in the main activity, here through BridgeWebView's own client and
		// err404.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", URL);
		assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
	}
}
