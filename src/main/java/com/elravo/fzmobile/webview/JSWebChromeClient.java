/*
 * Sends the page's JavaScript console output to java.util.logging at FINE level as "source:line
 * message", and below KitKat answers app cache quota requests by granting extra space.
 */
package com.elravo.fzmobile.webview;

import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to log console messages.
 */
class JSWebChromeClient extends WebChromeClient {
	private final Logger logger;

	public JSWebChromeClient(final JSWebView webView) {
		super();
		// The webView argument is only null-checked; the client keeps no reference to it.
		this.logger = Logger.getLogger(JSWebChromeClient.class.getSimpleName());
		if (webView == null) {
			throw new NullPointerException("webView must not be null");
		}
	}

	@Override
	public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
		String msg = MessageFormat.format("{0}:{1} {2}", consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
		logger.log(Level.FINE, msg);
		return super.onConsoleMessage(consoleMessage);
	}

	 @Override
	 public void onReachedMaxAppCacheSize(final long spaceNeeded, long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater)
	 {
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
	    {
	       // Grants twice the space asked for, e.g. 1 MB needed gives a 2 MB quota; from KitKat on
	       // the updater is never called.
	       long extraSpace = 2 * spaceNeeded;
	       quotaUpdater.updateQuota(extraSpace);
	    }
	 }
}
