package com.elravo.fzmobile.webview;

/**
 * Listener that does nothing and consumes no back key.
 */
public class JSWebViewEmptyListener implements JSWebViewListener {
	/** {@inheritDoc} */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void onPageFinished(String url) {
	}

	/** {@inheritDoc} */
	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
	}
}
