/*
 * Checks FzView end to end in Robolectric against a local site stub. Each test launches
 * MainActivity through StartApp with device id "dev1", drives the view through NativeHelper, the
 * service login, c2dm broadcasts and the controllers, and inspects what the web view shadows
 * recorded. The shadow web views record loads without running them, so helpers play the page's
 * part: finish fires the client's onPageFinished, and loadMainPage answers the Ajax request. The
 * main looper is idled after actions that post to the UI thread.
 */
package com.elravo.fzmobile.fzview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.elravo.fzmobile.LocalizedStrings;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.helpers.IoHelper;
import com.elravo.fzmobile.webview.JSWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import stub.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class FzViewTest {
	private final Application application = RuntimeEnvironment.getApplication();
	private SiteStub site;
	private StartApp app;
	private FzView view;
	private String host;

	/**
	 * Each test gets a fresh stub and activity. The service is created only by login or
	 * service.create, so tests can act before the login.
	 */
	@Before
	public void setUp() throws Exception {
		site = new SiteStub();
		host = site.getAddress();
		app = new StartApp().launch(host, "dev1");
		view = app.getView();
	}

	@After
	public void tearDown() {
		site.close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls the registered client directly, so JSWebClient runs its pending load callback for the
	 * address and then the view's listener.
	 */
	private static void finish(JSWebView webView, String url) {
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
	}

	private static boolean visible(View webView) {
		return webView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Sends only the key-down event, which is the one the views handle.
	 */
	private static boolean back(View target) {
		return target.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Plays the main page's script and the engine once the page has been requested */
	private void loadMainPage() {
		// The main view receives the Ajax template through loadDataWithBaseURL. The quoted address
		// shows that the PATH token was replaced with host + "/".
		StartApp.await(() -> shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL().data.contains("'" + host + "/'"));
		view.getWebViewMain().onAjaxSuccess("", host + "/", "<p>site</p>");
		finish(view.getWebViewMain(), host + "/");
	}

	private void push(Intent intent) {
		shadowOf(application).grantPermissions("com.google.android.c2dm.permission.SEND");
		application.sendBroadcast(intent.addCategory(application.getPackageName()));
		idle();
	}

	private String hiddenUrl() {
		return shadowOf(view.getWebViewHidden()).getLastLoadedUrl();
	}

	@Test
	public void loginSetsSessionCookieAndClientObjects() {
		app.login();
		// Equality means the stub's session for dev1 is the only cookie for the host after login.
		assertEquals("fzsession=" + site.getSession("dev1"), CookieManager.getInstance().getCookie(host));
		// Each controller is registered as the "FzClient" interface of its own web view.
		assertSame(view.getControllerEvent(), shadowOf(view.getWebViewEvent()).getJavascriptInterface("FzClient"));
		assertSame(view.getControllerMain(), shadowOf(view.getWebViewMain()).getJavascriptInterface("FzClient"));
		assertSame(view.getControllerHidden(), shadowOf(view.getWebViewHidden()).getJavascriptInterface("FzClient"));
		assertSame(view.getControllerNotification(), shadowOf(view.getWebViewNotification()).getJavascriptInterface("FzClient"));
	}

	@Test
	public void showFunzayOpensMainPageOnceLoaded() {
		app.login();
		int[] shows = {0};
		view.addObserver(() -> shows[0]++);
		NativeHelper.showFunzay();
		idle();
		// One showFunzay tells the observer exactly once, before the page has loaded.
		assertEquals(1, shows[0]);
		assertTrue(view.getControllerLoading().isShown());
		loadMainPage();
		assertTrue(visible(view.getWebViewMain()));
		assertFalse(view.getControllerLoading().isShown());
		// The view spans 50 to 850, a height of 800, and its first child is laid out from 0 to 800
		// in the view's own coordinates.
		view.layout(0, 50, 480, 850);
		assertEquals(0, view.getChildAt(0).getTop());
		assertEquals(800, view.getChildAt(0).getBottom());
	}

	@Test
	public void showFunzayBeforeLoginOpensAfterInit() {
		NativeHelper.showFunzay();
		idle();
		assertTrue(view.getControllerLoading().isShown());
		// Before login no Ajax request is made; only the loading layer is shown, and the request
		// follows once the service reports onInit.
		assertNull(shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL());
		app.login();
		loadMainPage();
		assertTrue(visible(view.getWebViewMain()));
	}

	@Test
	public void unreachableSiteWhileWaitingShowsNoConnection() {
		// Closing the stub before the service is created makes the login's connection fail, so the
		// waiting view is expected to show the no-connection message.
		site.close();
		NativeHelper.showFunzay();
		idle();
		app.service.create();
		StartApp.await(() -> shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL().data.contains(LocalizedStrings.get(1)));
		assertTrue(visible(view.getWebViewMain()));
	}

	@Test
	public void refusedLoginWhileWaitingShowsSiteNotAvailable() {
		// The device id is replaced before the service is created, so login uses it. The test
		// expects the refused login to show the site-not-available message.
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		NativeHelper.showFunzay();
		idle();
		app.service.create();
		StartApp.await(() -> shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL().data.contains(LocalizedStrings.get(2)));
	}

	@Test
	public void showNewsWithHiddenPageLoadedInitsAtOnce() {
		app.login();
		// Finishing the hidden page first makes the hidden controller report loaded, so showNews
		// runs init at once; executeJs shows up as a "javascript:" load.
		finish(view.getWebViewHidden(), host + "/hidden");
		NativeHelper.showNews();
		idle();
		assertTrue(visible(view.getWebViewSingle()));
		assertEquals("javascript:init();", shadowOf(view.getWebViewSingle()).getLastLoadedUrl());
	}

	@Test
	public void showNewsWithoutStoredCopyWaitsForNewsPage() {
		app.login();
		NativeHelper.showNews();
		idle();
		// With neither a stored copy nor a loaded hidden page, the loading layer stays until the
		// news page finishes. SingleFzViewController then saves the archive and runs the pending
		// init.
		assertTrue(view.getControllerLoading().isShown());
		assertFalse(visible(view.getWebViewSingle()));
		finish(view.getWebViewSingle(), host + "/news");
		idle();
		assertTrue(visible(view.getWebViewSingle()));
		assertFalse(view.getControllerLoading().isShown());
		assertEquals("javascript:init();", shadowOf(view.getWebViewSingle()).getLastLoadedUrl());
	}

	@Test
	public void showNewsWithStoredCopyShowsItFirst() throws Exception {
		app.login();
		// An empty file is enough, because loadFromStorage checks only that it exists before
		// specialInit runs.
		assertTrue(new File(application.getFilesDir(), "news.mht").createNewFile());
		NativeHelper.showNews();
		idle();
		assertTrue(visible(view.getWebViewSingle()));
		assertEquals("javascript:specialInit();", shadowOf(view.getWebViewSingle()).getLastLoadedUrl());
	}

	@Test
	public void pushMessageFromFunzayRunsNotification() {
		app.login();
		// A sender other than "funzay", and a funzay push with no message text, leave the hidden
		// view on its plain page load.
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", "other").putExtra("fzmessage", "x"));
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", "funzay").putExtra("title", "x"));
		assertEquals(host + "/hidden", hiddenUrl());

		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", "funzay").putExtra("fzmessage", "Hello")
				.putExtra("title", "News").putExtra("package_name", application.getPackageName())
				.putExtra("img_uri", "res://drawable/icon"));
		// An installed package makes the notification call runApp. The package below is not
		// installed, so that notification calls openURL with the push's url instead.
		assertTrue(hiddenUrl().startsWith("javascript:;Notification.notifyCustom('<span style=\"background:url(data:image/png;base64,"));
		assertTrue(hiddenUrl().contains("<span style=\"color:red\">News</span> Hello<script>"));
		assertTrue(hiddenUrl().contains("FzClient.runApp(\"" + application.getPackageName() + "\");"));

		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", "funzay").putExtra("alert", "Sale")
				.putExtra("package_name", "not.installed").putExtra("url", "http://shop.example/"));
		assertTrue(hiddenUrl().contains("Sale<script>"));
		assertTrue(hiddenUrl().contains("FzClient.openURL(\"http://shop.example/\");"));
	}

	@Test
	public void notificationLayerShowsHidesAndOpens() {
		app.login();
		View notification = view.getWebViewNotification();
		view.getControllerHidden().showNotification("<p>n</p>");
		idle();
		assertTrue(visible(notification));
		assertEquals("<p>n</p>", shadowOf(view.getWebViewNotification()).getLastLoadDataWithBaseURL().data);
		// Advancing the clock by HIDE_DELAY runs the hide that show posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotificationFzViewController.HIDE_DELAY));
		assertFalse(visible(notification));

		view.getControllerHidden().showNotification("<p>n</p>");
		idle();
		// The id is not checked; any value posts the hide.
		view.getControllerNotification().hideNotificationById(1);
		idle();
		assertFalse(visible(notification));

		Activity activity = app.activity.get();
		view.getControllerNotification().runApp(application.getPackageName());
		// runApp with this app's own package starts its launch intent, which resolves to
		// MainActivity.
		assertEquals("com.elravo.battletowersandroid.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		view.getControllerNotification().openURL("http://shop.example/");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://shop.example/", opened.getDataString());
	}

	@Test
	public void pushTokenBecomesCookie() {
		app.login();
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token1"));
		assertTrue(CookieManager.getInstance().getCookie(host).contains("push_token=token1"));
		// The token reaches the site as a cookie, and the test expects no "push_token" property to
		// be stored afterwards.
		assertNull(IoHelper.getProperty(application, "push_token", null));
	}

	@Test
	public void backKeyClosesOpenPageOrNews() {
		app.login();
		assertFalse(back(view));
		NativeHelper.showFunzay();
		loadMainPage();
		assertTrue(back(view.getWebViewMain()));
		assertFalse(visible(view.getWebViewMain()));

		finish(view.getWebViewHidden(), host + "/hidden");
		NativeHelper.showNews();
		idle();
		assertTrue(back(view));
		assertFalse(visible(view.getWebViewSingle()));
	}

	@Test
	public void detachDropsPendingNotificationHide() {
		app.login();
		view.getControllerHidden().showNotification("<p>n</p>");
		idle();
		((ViewGroup) view.getParent()).removeView(view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotificationFzViewController.HIDE_DELAY));
		assertTrue(visible(view.getWebViewNotification()));
	}

	@Test
	public void removedObserverFacebookResultAndLayerType() {
		FzObserver observer = () -> {
			throw new AssertionError("removed observer told");
		};
		view.addObserver(observer);
		view.removeObserver(observer);
		// The removed observer would throw if showFunzay still reached it.
		NativeHelper.showFunzay();
		idle();

		view.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb1"));
		// A cancelled result is ignored, so the token from the first result stays stored.
		view.onActivityResult(1, Activity.RESULT_CANCELED, new Intent().putExtra("access_token", "fb2"));
		assertEquals("fb1", IoHelper.getProperty(application, "facebook_token", null));

		// The layer type set on the view is expected on each of its six web views.
		view.setLayerType(FzView.LAYER_TYPE_HARDWARE, null);
		for (View webView : new View[] {view.getWebViewEvent(), view.getWebViewMain(), view.getWebViewSingle(),
				view.getWebViewHidden(), view.getWebViewLoading(), view.getWebViewNotification()}) {
			assertEquals(View.LAYER_TYPE_HARDWARE, webView.getLayerType());
		}
	}
}
