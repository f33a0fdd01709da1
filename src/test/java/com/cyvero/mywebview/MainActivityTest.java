/*
 * Robolectric tests that start MainActivity through its launcher intent and drive its WebView by
 * calling the shadow's clients directly. They simulate progress, a failed load, a link, back
 * presses and button clicks, then check views, loaded URLs, toasts and whether the activity is
 * finishing. The field initializers run again for each test instance, so every test gets a fresh
 * activity. The shadow declared here makes any getOriginalUrl call off the main thread fail the
 * test.
 */
package com.cyvero.mywebview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Registers the shadow, so WebViews in these tests use it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.UiThreadWebView.class)
public class MainActivityTest {
	// Fails off the main thread, as Android's WebView does.
	@Implements(WebView.class)
	public static class UiThreadWebView extends ShadowWebView {
		@Implementation
		protected String getOriginalUrl() {
			// On a thread without a looper, myLooper() is null and this assertion fails too.
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			return super.getOriginalUrl();
		}
	}

	// Started through the manifest's launcher intent.
	private Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage("com.cyvero.mywebview");
	/**
	 * Depends on launch being initialized first; setup takes the activity through create, start
	 * and resume.
	 */
	private MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	private WebView webview = activity.findViewById(R.id.webview);
	private ShadowWebView web = shadowOf(webview);

	@Test
	public void startLoadsPageAndShowsProgress() throws Exception {
		// Proves the manifest's launcher entry resolves to MainActivity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals("http://www.baidu.com", web.getLastLoadedUrl());
		assertTrue(webview.getSettings().getJavaScriptEnabled());
		ProgressBar bar = activity.findViewById(R.id.loadingProgress);
		TextView title = activity.findViewById(R.id.txtTitle);
		// Hiding the bar first makes the next assertion show that onProgressChanged itself made it
		// visible.
		bar.setVisibility(View.GONE);
		web.getWebChromeClient().onProgressChanged(webview, 50);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Progress is set at 100 times the reported percent: 50 gives 5000.
		assertEquals(5000, bar.getProgress());
		assertEquals("正在加载..Loading..", title.getText().toString());
		web.getWebChromeClient().onProgressChanged(webview, 100);
		// At 100 the title switches to the success string.
		assertEquals(activity.getString(R.string.loadsuccess), title.getText().toString());
		// Message 2 comes from a thread: wait for it, 5 s at most.
		for (long end = System.currentTimeMillis() + 5000; bar.getVisibility() != View.GONE
				&& System.currentTimeMillis() < end; Thread.sleep(10)) {
			// idle runs queued main-looper messages, where the thread's message lands; the loop
			// stops once the bar is gone or 5 s pass, and the assertion below reports a timeout.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void failedLoadShowsLocal404Page() throws Exception {
		// Calls the client directly with error code -2, as a failed connection would.
		web.getWebViewClient().onReceivedError(webview, -2, "down", "http://www.baidu.com");
		// Runs any load the activity posted to the main thread before the URL is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/404.html", web.getLastLoadedUrl());
		// open throws if the asset is absent, so this also proves the 404 page ships with the app.
		activity.getAssets().open("404.html").close();
	}

	@Test
	public void linkOpensInSameWebView() {
		// true means the activity took the URL itself, and the shadow shows it loaded in the same
		// WebView.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webview, "http://localhost/next"));
		assertEquals("http://localhost/next", web.getLastLoadedUrl());
	}

	@Test
	public void backWalksHistoryThenLeaves() {
		// Controls what the shadow answers for canGoBack.
		web.setCanGoBack(true);
		pressBack();
		assertEquals(1, web.getGoBackInvocations());
		// With history, back only steps back and the activity stays.
		assertFalse(activity.isFinishing());
		web.setCanGoBack(false);
		pressBack();
		// Without history, back shows a toast and finishes the activity.
		assertEquals("正在退出", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	private void pressBack() {
		// Both key actions are sent so the activity sees a whole press whichever one it acts on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void buttonsOpenJsBridgeAndClose() {
		activity.findViewById(R.id.btn_to_jsbridge).performClick();
		// Robolectric only records the started intent, so its component is checked instead of a
		// running activity.
		assertEquals(jsBridgeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btn_close).performClick();
		assertTrue(activity.isFinishing());
	}
}
