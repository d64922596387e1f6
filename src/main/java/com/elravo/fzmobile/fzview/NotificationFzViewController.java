package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;

/**
 * Controller of the notification layer: shows a notification and hides it after a few seconds.
 */
class NotificationFzViewController extends BaseFzViewController {
	/** How long a notification stays, in milliseconds */
	static final long HIDE_DELAY = 5000;

	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			view.getWebViewNotification().setVisibility(View.INVISIBLE);
		}
	};

	NotificationFzViewController(FzView view) {
		super(view);
	}

	/**
	 * Shows the notification; may be called from any thread.
	 */
	void show(final String html) {
		view.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.getWebViewNotification().loadDataWithRoot(html);
				view.getWebViewNotification().setVisibility(View.VISIBLE);
				view.removeCallbacks(hide);
				view.postDelayed(hide, HIDE_DELAY);
			}
		});
	}

	/**
	 * Starts the application with the package name.
	 */
	@JavascriptInterface
	public void runApp(String packageName) {
		Context context = view.getContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * Opens the address in a browser.
	 */
	@JavascriptInterface
	public void openURL(String url) {
		view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Hides the notification, whose id is the hash of its text.
	 */
	@JavascriptInterface
	public void hideNotificationById(int id) {
		view.post(hide);
	}

	/**
	 * Drops the pending hide.
	 */
	void detachedFromWindow() {
		view.removeCallbacks(hide);
	}
}
