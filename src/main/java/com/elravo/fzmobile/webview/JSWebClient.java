package com.elravo.fzmobile.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;

/**
 * Runs the load callbacks of a {@link JSWebView} and hands its page events to its listener.
 */
class JSWebClient extends WebViewClient {
	private final JSWebView webView;

	JSWebClient(final JSWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		JSWebOnLoadCallback callback = webView.getAndRemoveCallback(URI.create(url));
		if (callback != null) {
			callback.onLoad();
		}
		webView.getListener().onPageFinished(url);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		webView.getListener().onReceivedError(errorCode, description, failingUrl);
	}
}
