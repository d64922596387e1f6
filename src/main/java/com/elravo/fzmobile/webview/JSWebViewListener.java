package com.elravo.fzmobile.webview;

/**
 * Receives the events of a {@link JSWebView}.
 */
public interface JSWebViewListener {
	/**
	 * @return true when the back key is consumed
	 */
	boolean onBackPressed();

	/**
	 * @param url address of the page that has finished loading
	 */
	void onPageFinished(String url);

	/**
	 * A page could not be loaded.
	 */
	void onReceivedError(int errorCode, String description, String failingUrl);
}
