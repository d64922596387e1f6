/*
 * Starts the app against the site stub through StartApp and checks, on one FzView, the pages
 * loaded into the hidden and news web views after login, the back key closing the news layer, and
 * pause and resume reaching both the service and the hidden web view.
 */
package com.elravo.fzmobile.fzview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsLoggedInAndForwardsBackKeyAndLifecycle() throws Exception {
		try (SiteStub site = new SiteStub()) {
			StartApp app = new StartApp().launch(site.getAddress(), "dev1").login();
			FzView view = app.getView();
			assertTrue(view.getFzService().isLoggedIn());
			assertEquals(site.getAddress() + "/hidden", shadowOf(view.getWebViewHidden()).getLastLoadedUrl());
			assertEquals(site.getAddress() + "/news", shadowOf(view.getWebViewSingle()).getLastLoadedUrl());

			// Robolectric does not run the page, so the hidden page's finish is reported through
			// its web view client by hand before the news is asked for.
			shadowOf(view.getWebViewHidden()).getWebViewClient().onPageFinished(view.getWebViewHidden(), site.getAddress() + "/hidden");
			NativeHelper.showNews();
			StartApp.await(() -> view.getWebViewSingle().getVisibility() == View.VISIBLE);
			// onKeyDown returns true only if FzController found an open layer; here that is the
			// news view, which it hides, as the next assertion checks.
			assertTrue(app.activity.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals(View.INVISIBLE, view.getWebViewSingle().getVisibility());

			// Pausing the activity must reach both the service and the hidden web view, and
			// resuming must undo the service's paused state.
			app.activity.pause();
			assertTrue(view.getFzService().isPaused());
			assertTrue(shadowOf(view.getWebViewHidden()).wasOnPauseCalled());
			app.activity.resume();
			assertFalse(view.getFzService().isPaused());
			assertTrue(shadowOf(view.getWebViewHidden()).wasOnResumeCalled());
		}
	}
}
