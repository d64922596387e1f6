/*
 * Tests FzService through its binder against the site stub. A listener turns each callback into a
 * string in a queue, so the tests wait for events in order: a login gives "init" and a session
 * cookie, an empty device id gives "error 1", a closed site "error 2", a registration broadcast
 * stores the push token, and pause and resume flip isPaused.
 */
package com.elravo.fzmobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.elravo.fzmobile.helpers.IoHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class FzServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/**
	 * Each callback is queued as a plain string, so a test can compare the order and the error
	 * code with assertEquals.
	 */
	private final FzServiceListener.Stub listener = new FzServiceListener.Stub() {
		public void onInit() {
			events.add("init");
		}

		public void onError(int errorCode) {
			events.add("error " + errorCode);
		}

		public void onPushTokenUpdated() {
			events.add("token");
		}
	};
	/**
	 * A fresh stub per test; tearDown closes it even where the test has closed it already.
	 */
	private SiteStub site;

	@Before
	public void setUp() throws Exception {
		site = new SiteStub();
	}

	@After
	public void tearDown() {
		site.close();
	}

	/** Binds the service with the listener added before it logs in */
	private FzServiceInterface start(String host, String device) throws Exception {
		IoHelper.setProperty(app, "host", host);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		FzService service = Robolectric.buildService(FzService.class).get();
		FzServiceInterface binder = FzServiceInterface.Stub.asInterface(service.onBind(null));
		// The service is built without onCreate, so the listener is in place before the login
		// starts in the next line and cannot miss its result.
		binder.addListener(listener);
		service.onCreate();
		return binder;
	}

	private String next() throws InterruptedException {
		// Waits at most 10 seconds and returns null on timeout, so a missing event fails the
		// assertion instead of hanging the test.
		return events.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void loginKeepsSessionAndTellsListeners() throws Exception {
		FzServiceInterface service = start(site.getAddress(), "dev1");
		assertEquals("init", next());
		assertTrue(service.isLoggedIn());
		assertEquals(site.getAddress(), service.getHost());
		// The first cookie is the session the stub handed to device "dev1", in the form
		// "fzsession=<session>; Path=/".
		assertEquals("fzsession=" + site.getSession("dev1") + "; Path=/", service.getCookies().get(0));
		assertTrue(service.isTestMode());
		service.addListener(listener);
		// poll without a wait means "init" must already be queued when addListener returns, so a
		// listener added after login is told at once.
		assertEquals("init", events.poll());
	}

	@Test
	public void refusedLoginIsError1() throws Exception {
		// An empty ANDROID_ID is refused by the stub, which the service reports as error 1 and
		// leaves it logged out.
		FzServiceInterface service = start(site.getAddress(), "");
		assertEquals("error 1", next());
		assertFalse(service.isLoggedIn());
	}

	@Test
	public void unreachableSiteIsError2() throws Exception {
		// Closing the stub first leaves its address with nothing listening, which the service
		// reports as error 2.
		site.close();
		start(site.getAddress(), "dev1");
		assertEquals("error 2", next());
	}

	@Test
	public void registrationStoresPushToken() throws Exception {
		start(site.getAddress(), "dev1");
		assertEquals("init", next());
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.addCategory(app.getPackageName()).putExtra("registration_id", "token1"));
		// Running the main looper delivers the broadcast before the queue is read, so poll needs
		// no wait.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("token", events.poll());
		// The registration_id of the broadcast ends up as the property "push_token".
		assertEquals("token1", IoHelper.getProperty(app, "push_token", null));
	}

	@Test
	public void pauseAndResume() throws Exception {
		FzServiceInterface service = start(site.getAddress(), "dev1");
		service.onPause();
		assertTrue(service.isPaused());
		service.onResume();
		assertFalse(service.isPaused());
	}
}
