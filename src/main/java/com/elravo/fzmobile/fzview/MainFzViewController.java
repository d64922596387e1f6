package com.elravo.fzmobile.fzview;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.elravo.fzmobile.Constants.Location;
import com.elravo.fzmobile.LocalizedStrings;
import com.elravo.fzmobile.webview.JSWebOnLoadCallback;

import java.net.URI;

/**
 * Controller of the main web view, which shows the site page.
 */
class MainFzViewController extends BaseFzViewController {
	MainFzViewController(FzView view) {
		super(view);
	}

	/**
	 * Loads the page and shows the main web view in place of the loading layer once it has loaded.
	 *
	 * @param comeFrom origin of the request, may be null
	 */
	void showFunzai(Location location, String comeFrom) {
		String url = view.getHost() + location.getPath() + (comeFrom == null ? "" : "?from=" + Uri.encode(comeFrom));
		view.getWebViewMain().loadUrlWithAjax(URI.create(url), new JSWebOnLoadCallback() {
			@Override
			public void onLoad() {
				view.getWebViewMain().setVisibility(View.VISIBLE);
				view.getControllerLoading().hide();
			}
		});
	}

	/**
	 * Keeps the loading layer while the service logs in.
	 */
	void waitingFunzai() {
		view.getControllerLoading().show(Location.PAGE_EMPTY);
	}

	/**
	 * Hides the site page and the loading layer.
	 */
	void closeFunzay() {
		view.getWebViewMain().setVisibility(View.INVISIBLE);
		view.getControllerLoading().hide();
	}

	/**
	 * Shows the message in the main web view in place of the loading layer; may be called from any thread.
	 */
	void showErrorPage(final String message) {
		view.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.getWebViewMain().loadDataWithRoot("<html><body><p>" + TextUtils.htmlEncode(message) + "</p></body></html>");
				view.getWebViewMain().setVisibility(View.VISIBLE);
				view.getControllerLoading().hide();
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		showErrorPage(LocalizedStrings.get(2));
	}
}
