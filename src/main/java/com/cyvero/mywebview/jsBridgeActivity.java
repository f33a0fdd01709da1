/*
 * Hosts a BridgeWebView whose pages call native code by handler name. onCreate configures the
 * settings and tags the user agent so pages can tell they run inside the app. It then installs a
 * default handler, registers the named handlers, and loads the page. An Err404 callback sends any
 * reported failure to the local 404 page.
 */
package com.cyvero.mywebview;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.github.lzyzsd.jsbridge.Err404;

import org.json.JSONException;
import org.json.JSONObject;

public class jsBridgeActivity extends Activity {
	// --------------test-------------//
	private String webviewUrl = "http://192.168.3.6:8080/springmvc_demo_04/htm/jsnv";
	private String URL404 = "file:///android_asset/404.html";
	private BridgeWebView mUserWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jsbridge);

		mUserWebView = findViewById(R.id.js_bridge);
		// 给webview控件设置基础状态
		WebSettings webSettings = mUserWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		mUserWebView.setWebChromeClient(new WebChromeClient());
		// 支持html5的缓存技术
		mUserWebView.getSettings().setDomStorageEnabled(true);
		// 设置UserAgent实现与js的区分
		String ua = mUserWebView.getSettings().getUserAgentString();
		// No separator is added, so a user agent ending in "Safari/537.36" becomes
		// "Safari/537.36APP_Android", and pages must look for the marker as a substring.
		mUserWebView.getSettings().setUserAgentString(ua + "APP_Android");

		mUserWebView.setDefaultHandler(new DefaultHandler());
		registerHandler();
		// The extra "url", when given, takes the place of the fixed address.
		if (getIntent().hasExtra("url")) webviewUrl = getIntent().getStringExtra("url");
		mUserWebView.loadUrl(webviewUrl);
		mUserWebView.err404 = new Err404() {

			@Override
			public void encounter() {
				Log.d("外部:encounter()", "挂了");
				mUserWebView.loadUrl(URL404);
			}

			@Override
			public void encounter(String urlStr) {
				Log.d("外部:encounter()", "挂了==>" + urlStr);
				mUserWebView.loadUrl(URL404);

			}
		};
	}

	private void registerHandler() {
		mUserWebView.registerHandler("toRefresh", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// The data must be a JSON object; a toast shows only when it has the key
				// "toRefresh". Malformed JSON is printed and ignored, and function is never
				// called, so the page gets no reply.
				try {
					JSONObject jsonObject = new JSONObject(data);
					if (jsonObject.has("toRefresh")) {
						Toast.makeText(jsBridgeActivity.this, "toRefresh......", 2000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mUserWebView.registerHandler("thdPay", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// The data and callback are ignored; the call only shows a toast.
				Toast.makeText(getApplicationContext(), "thdPay第三支付启动SDK...", Toast.LENGTH_SHORT).show();

			}
		});
	}
}
