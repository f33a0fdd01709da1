/*
 * Shows a web page full screen with a title text and progress bar, plus a button that opens
 * jsBridgeActivity. The WebChromeClient updates the title and bar while a page loads; when
 * progress reaches 100, a worker thread posts message 2 to the shared handler, which hides the
 * bar. The WebViewClient keeps link clicks in this view and, on a load error, posts message 1 so
 * the handler loads the bundled 404 page. The back key steps through the WebView history before
 * the activity itself handles it.
 */
package com.cyvero.mywebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

	private ProgressBar loadingProgress;

	private WebView webview;
	
	private TextView txtTitle;
	
	private String mytitle;
	
	private String URL404 = "file:///android_asset/404.html";
	
	private String Current_URL = "";
	
	private Button btn_tojsBridge=null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title feature must be requested before setContentView, or Android throws when the
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		btn_tojsBridge = findViewById(R.id.btn_to_jsbridge);
		btn_tojsBridge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,jsBridgeActivity.class);
				startActivity(intent);
			}
		});
		
		webview = findViewById(R.id.webview);
		txtTitle = findViewById(R.id.txtTitle);
		loadingProgress = findViewById(R.id.loadingProgress);

		webview.getSettings().setJavaScriptEnabled(true);
		
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebChromeClient wvcc = new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				txtTitle.setText("正在加载..Loading..");
				loadingProgress.setVisibility(View.VISIBLE);
				loadingProgress.setProgress(newProgress * 100);
				// WebView reports progress from 0 to 100, so this branch runs each time a report
				// reaches 100.
				if (newProgress>=100) {
					// Reads the URL on the UI thread, then a thread posts what 2 back to the handler,
					// which hides the progress bar on the main thread.
					String url0 = webview.getOriginalUrl();
					String url1 = webview.getUrl();
					Thread t = new Thread(new Runnable(){

						@Override
						public void run() {
							Log.d("URL-0", url0);
							Log.d("URL-1", url1);
							if (!Current_URL.equals("")&&!Current_URL.contains("404.html")) {
								Current_URL = url0;
							}
							Message msg = handler.obtainMessage();
							msg.what = 2;
							Bundle bd = new Bundle();
							bd.putString("current_url", "");
							msg.setData(bd);
							handler.sendMessage(msg);
							
						}});
					t.start();
					txtTitle.setText(R.string.loadsuccess);
				}
			}
		};
		webview.setWebChromeClient(wvcc);
		WebViewClient client = new WebViewClient() {
			// The four-argument error callback stops and blanks the failed page, then posts
			// message 1 so the handler swaps in the local 404 page on a later turn of the main
			// loop.
			public void onReceivedError(WebView view, int errorCode, 
					String description, String failingUrl) {  
				view.stopLoading();
				view.clearView();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接在当前WebView中打开
				view.loadUrl(url);
				// Returning true tells WebView the app took over this navigation, so the page is
				// not handed to another app.
				return true;
			}
		};
		webview.setWebViewClient(client);

		webview.loadUrl("http://www.baidu.com");
	}
	/**
	 * Built with no looper argument, so it binds to the thread that creates the activity, the main
	 * thread. Messages from the worker thread therefore touch views safely there. Message 0 shows
	 * the bar, 1 loads the error page, 2 hides the bar, and any other code is ignored.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingProgress.setVisibility(View.VISIBLE);
				break;
			case 1:
				webview.loadUrl(URL404);
				break;
			case 2:
				loadingProgress.setVisibility(View.GONE);
				break;
			}
		};
	};
	
	/**
	 * Public with a single View parameter, so it can serve as an XML onClick handler.
	 */
	public void close(View v){
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history left, back goes one page back and consumes the key. With none left, a toast
		// appears and the key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, "正在退出", Toast.LENGTH_LONG).show();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
