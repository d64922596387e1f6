package com.elravo.fzmobile.webview;

/**
 * Runs once when the page loaded by {@link JSWebView#loadUrlWithAjax(java.net.URI, JSWebOnLoadCallback)} has finished.
 */
public interface JSWebOnLoadCallback {
	/** The page has finished loading. */
	void onLoad();
}
