package com.elravo.fzmobile.fzview;

import android.webkit.JavascriptInterface;

/**
 * Controller of the hidden web view, which runs the site's notification script.
 */
class HiddenFzViewController extends BaseFzViewController {
	private volatile boolean loaded;

	HiddenFzViewController(FzView view) {
		super(view);
	}

	void loadHiddenWebviewUrl() {
		loaded = false;
		view.getWebViewHidden().loadUrl(view.getHost() + "/hidden");
	}

	/**
	 * @return true once the hidden page has finished loading
	 */
	boolean isLoaded() {
		return loaded;
	}

	void onPause() {
		view.getWebViewHidden().onPause();
	}

	void onResume() {
		view.getWebViewHidden().onResume();
	}

	void executeJs(String js) {
		view.getWebViewHidden().executeJs(js);
	}

	/**
	 * Called by the hidden page to show a notification.
	 *
	 * @param html body of the notification
	 */
	@JavascriptInterface
	public void showNotification(String html) {
		view.getControllerNotification().show(html);
	}

	/** {@inheritDoc} */
	@Override
	public void onPageFinished(String url) {
		loaded = true;
	}
}
