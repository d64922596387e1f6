/*
 * Tests JSWebView in Robolectric with a listener that records each event as a string: escaping in
 * executeJs, the three forms of setCookie, loadUrlWithAjax with its generated page, matching of
 * answers and one-time callback, Ajax errors, the base of loadDataWithRoot, the zoom script and
 * the back key.
 */
package com.elravo.fzmobile.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSWebViewTest {
	private JSWebView webView;
	private ShadowWebView shadow;
	/**
	 * Events in arrival order, so tests can check by index or by the whole list's toString.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		webView = new JSWebView(Robolectric.buildActivity(Activity.class).setup().get());
		shadow = shadowOf(webView);
		webView.setListener(new JSWebViewListener() {
			public boolean onBackPressed() {
				events.add("back");
				return true;
			}

			public void onPageFinished(String url) {
				events.add("finished " + url);
			}

			public void onReceivedError(int errorCode, String description, String failingUrl) {
				events.add("error " + errorCode + " " + failingUrl);
			}
		});
	}

	private void finish(String url) {
		// Reports a finished page as WebView would, so JSWebClient both runs any callback for that
		// URL and tells the listener.
		shadow.getWebViewClient().onPageFinished(webView, url);
	}

	@Test
	public void executeJsLoadsEscapedScript() {
		webView.executeJs("a('50%');");
		shadowOf(Looper.getMainLooper()).idle();
		// The script goes out as a javascript: URL with "%" written as "%25", so "a('50%');"
		// becomes "javascript:a('50%25');".
		assertEquals("javascript:a('50%25');", shadow.getLastLoadedUrl());
	}

	@Test
	public void setCookieInAllForms() {
		webView.setCookie("http://site.example/", "a=1");
		webView.setCookie("http://site.example/", "b", "2");
		webView.setCookie("http://site.example/", "c", "3", 3600);
		// Cookies read back joined by "; " in the order set, and the form with 3600 still reads
		// just "c=3".
		assertEquals("a=1; b=2; c=3", CookieManager.getInstance().getCookie("http://site.example/"));
		try {
			// A null value is expected to throw NullPointerException.
			webView.setCookie("http://site.example/", "d", null);
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void loadUrlWithAjaxRunsCallbackOnceForItsPage() {
		final int[] calls = {0};
		webView.loadUrlWithAjax(URI.create("http://site.example:8080/page?x=1"), new JSWebOnLoadCallback() {
			public void onLoad() {
				calls[0]++;
			}
		});
		assertEquals("http://site.example:8080", shadow.getLastLoadDataWithBaseURL().baseUrl);
		String page = shadow.getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("'http://site.example:8080/page?x=1'"));
		// The template's tokens must all be replaced, with the full URL quoted in the script.
		assertFalse(page.contains("PATH") || page.contains("HOST"));

		webView.onAjaxSuccess("data", "http://other.example/page", "<p>other</p>");
		// An answer for a path that was not requested leaves the loaded page unchanged.
		assertEquals(page, shadow.getLastLoadDataWithBaseURL().data);
		webView.onAjaxSuccess("data", "http://site.example:8080/page?x=1", "<p>page</p>");
		assertEquals("<p>page</p>", shadow.getLastLoadDataWithBaseURL().data);
		// The matching answer loads its third argument as the page, with the full requested URL as
		// base.
		assertEquals("http://site.example:8080/page?x=1", shadow.getLastLoadDataWithBaseURL().baseUrl);
		finish("http://site.example:8080/other");
		assertEquals(0, calls[0]);
		finish("http://site.example:8080/page?x=1");
		finish("http://site.example:8080/page?x=1");
		// The callback is tied to its URL and removed when it runs: another URL does not fire it,
		// and a second finish of the same URL does not fire it again.
		assertEquals(1, calls[0]);
		// Index 1 because the finish of ".../other" came first at index 0.
		assertEquals("finished http://site.example:8080/page?x=1", events.get(1));
	}

	@Test
	public void ajaxErrorReachesListener() {
		webView.loadUrlWithAjax(URI.create("http://site.example/page"));
		webView.onAjaxError("", "http://site.example/page", 404);
		// The HTTP status becomes errorCode and the path becomes failingUrl; the list holds only
		// this event.
		assertEquals("[error 404 http://site.example/page]", events.toString());
	}

	@Test
	public void loadDataWithRootAndScale() {
		webView.loadDataWithRoot("<p>x</p>");
		assertEquals("file:///android_asset/", shadow.getLastLoadDataWithBaseURL().baseUrl);
		webView.setInitialScale(200);
		webView.setScaleJs(1.5f);
		float density = webView.getResources().getDisplayMetrics().density;
		// With initial scale 200 read as 2, scale 1.5 and screen density d, the zoom is 1.5 / (2 /
		// d), for instance 0.75 at d = 1.
		assertEquals("javascript:document.body.style.zoom = " + (1.5f / (2f / density)) + ";", shadow.getLastLoadedUrl());
	}

	@Test
	public void backKeyReachesListener() {
		// The back key returns true because the listener consumed it.
		assertTrue(webView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("[back]", events.toString());
	}
}
