package com.elravo.fzmobile.fzview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.elravo.battletowersandroid.MainActivity;
import com.elravo.fzmobile.helpers.IoHelper;
import com.elravo.fzmobile.service.FzService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import stub.SiteStub;

/**
 * Starts the app in its host, Robolectric, which stands in for the phone, against the site stand-in:
 * {@code mvn test -Dtest=StartApp}. Only the host's and the game's parts are played here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/** The service that the view binds; created by {@link #login()} */
	public ServiceController<FzService> service;
	/** The launched activity */
	public ActivityController<MainActivity> activity;

	/**
	 * Does the host's part and launches {@link MainActivity}; the service is created by {@link #login()}.
	 *
	 * @param host address of the site, stored as property "host"
	 * @param device ANDROID_ID of the device
	 */
	public StartApp launch(String host, String device) {
		Application app = RuntimeEnvironment.getApplication();
		IoHelper.setProperty(app, "host", host);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		service = Robolectric.buildService(FzService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FzService.class),
				service.get().onBind(null));
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		return this;
	}

	/**
	 * Creates the service, which logs in, and waits until it has.
	 */
	public StartApp login() {
		service.create();
		await(() -> getView().getFzService().isLoggedIn());
		return this;
	}

	/**
	 * @return the view that {@link MainActivity} shows
	 */
	public FzView getView() {
		return (FzView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Runs the main thread's work until the condition holds, for 10 seconds at the most.
	 */
	public static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
				Thread.sleep(10);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/**
	 * Starts the app and prints what it shows, then plays the game's part once.
	 */
	@Test
	public void start() throws Exception {
		try (SiteStub site = new SiteStub()) {
			launch(site.getAddress(), "0123456789abcdef").login();
			FzView view = getView();
			String host = view.getHost().toString();
			System.out.println("logged in: " + view.getFzService().isLoggedIn());
			System.out.println("cookies for " + host + ": " + CookieManager.getInstance().getCookie(host));
			System.out.println("hidden page: " + shadowOf(view.getWebViewHidden()).getLastLoadedUrl());
			System.out.println("news page: " + shadowOf(view.getWebViewSingle()).getLastLoadedUrl());
			NativeHelper.showFunzay();
			await(() -> shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL() != null);
			System.out.println("loading layer shown: " + view.getControllerLoading().isShown());
			System.out.println("main page loads " + host + "/ through: "
					+ shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL().data);
		}
	}
}
