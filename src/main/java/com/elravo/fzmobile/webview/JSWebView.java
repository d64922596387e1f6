/*
 * Wraps WebView with JavaScript, DOM storage and app cache enabled, and registers itself with page
 * scripts as "browserObject" so an ajax template page can hand fetched HTML back through
 * onAjaxSuccess or onAjaxError. loadUrlWithAjax records the target's scheme, host and port in
 * ajaxHost before loading the template, and can also register a callback keyed by host plus path,
 * which getAndRemoveCallback hands out at most once. JavascriptInterface calls arrive on a WebView
 * background thread, so loads are reposted to the UI thread through the Activity or the
 * main-looper handler. Cookie setting goes through CookieManager, and setScaleJs zooms the page
 * relative to the initial scale.
 */
package com.elravo.fzmobile.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elravo.fzmobile.Templates;

import java.io.File;
import java.net.URI;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JSWebView extends WebView {
	/**
	 * Shared placeholder that keeps listener non-null until setListener replaces it; setListener's
	 * assert expects the field to still hold this value.
	 */
	private static JSWebViewListener defaultListener = new JSWebViewEmptyListener();
	private final Logger logger;
	private Handler handler;
	private JSWebViewListener listener;
	/**
	 * Pending ajax load callbacks keyed by getUriHash, so URIs that differ only in scheme, port or
	 * query share one entry.
	 */
	private Map<String, JSWebOnLoadCallback> callbacks;
	private volatile JSWebClient jsWebClient;
	private volatile JSWebChromeClient jsWebChromeClient;
	/**
	 * Initial scale as a fraction: setInitialScale(150) stores 1.5f; stays 1.0 until that is
	 * called, and setScaleJs divides by it.
	 */
	private volatile float currentScale;
	/** Scheme, host and port of the last page loaded with ajax; only its pages may be loaded by {@link #onAjaxSuccess} */
	private volatile String ajaxHost;


	/**
	 * All three constructors set the same defaults before init(), which relies on them; keep them
	 * in step when adding fields.
	 */
	public JSWebView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.logger = Logger.getLogger(JSWebView.class.getSimpleName());
		this.listener = JSWebView.defaultListener;
		this.callbacks = new HashMap<String, JSWebOnLoadCallback>();
		this.currentScale = 1.0f;
		init();
	}

	public JSWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.logger = Logger.getLogger(JSWebView.class.getSimpleName());
		this.listener = JSWebView.defaultListener;
		this.callbacks = new HashMap<String, JSWebOnLoadCallback>();
		this.currentScale = 1.0f;
		init();
	}

	public JSWebView(final Context context) {
		super(context);
		this.logger = Logger.getLogger(JSWebView.class.getSimpleName());
		this.listener = JSWebView.defaultListener;
		this.callbacks = new HashMap<String, JSWebOnLoadCallback>();
		this.currentScale = 1.0f;
		init();
	}

	/**
	 * Produces an Expires attribute in the GMT cookie date pattern, with a US locale so day and
	 * month names stay English on any device locale; returns an empty string for a null interval.
	 */
	private String getCookieExpiresString(final Integer cookieLiveInterval) {
		String cookieLive = "";
		if (cookieLiveInterval != null) {
			DateFormat dateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date cookieLiveIntervalDate = getDateOfSecondsFromNow(cookieLiveInterval);
			cookieLive = MessageFormat.format("Expires={0}", dateFormat.format(cookieLiveIntervalDate));
		}
		return cookieLive;
	}

	/**
	 * Adds sec seconds to the current time; a negative value yields a past date, which makes the
	 * cookie expire at once.
	 */
	private Date getDateOfSecondsFromNow(final int sec) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, sec);
		return calendar.getTime();
	}

	private String getUriHash(final URI uri) {
		if (uri == null) {
			throw new NullPointerException("uri must not be null");
		}

		return new StringBuilder().append(uri.getHost()).append(uri.getPath()).toString();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void init() {
		// In the layout editor preview init stops here, leaving handler and both clients null.
		if (isInEditMode()) {
			return;
		}

		jsWebClient = new JSWebClient(this);
		jsWebChromeClient = new JSWebChromeClient(this);
		// The main-looper handler lets executeJs be called from any thread.
		handler = new Handler(Looper.getMainLooper());

		setWebViewClient(jsWebClient);
		setWebChromeClient(jsWebChromeClient);

		//disable native browser scroll bars
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setBackgroundColor(Color.TRANSPARENT);

		// Falls back to the external cache dir; if neither exists, the app cache path, file access
		// and database path settings are all skipped.
		File cacheDir = getContext().getCacheDir();
		if (cacheDir == null) {
			cacheDir = getContext().getExternalCacheDir();
		}
		if (cacheDir != null) {
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
       {
          // Below API 18 the app cache size cap is lifted entirely.
          getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
       }
			getSettings().setAppCachePath(cacheDir.getAbsolutePath());
			File filesPath = getContext().getFilesDir();
			// The database path is only set below KitKat, as a "databases" folder under the app's
			// files directory.
			if (filesPath != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				File dbFile = new File(filesPath.getPath(), "databases");
				getSettings().setDatabasePath(dbFile.getAbsolutePath());
			}
			getSettings().setAllowFileAccess(true);
			getSettings().setAppCacheEnabled(true);
		}

		getSettings().setDomStorageEnabled(true);
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		getSettings().setSupportZoom(false);
		getSettings().setBuiltInZoomControls(false);
		getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		}

		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// add the interface for ajax
		addJavascriptInterface(this, "browserObject");

		setFocusOnTouchListener();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setFocusOnTouchListener() {
		setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(final View view, final MotionEvent motionEvent) {
				// Down and up touches pull focus to the view so key input, including the back key
				// handled in onKeyDown, reaches it.
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!view.hasFocus()) {
							view.requestFocus();
						}
						break;
					default:
						// do nothing
				}
				// Returning false leaves the touch unconsumed, so WebView's own scrolling and link
				// handling still run.
				return false;
			}
		});
	}

	@Override
	public void addJavascriptInterface(final Object object, final String name) {
		super.addJavascriptInterface(object, name);
	}

	// executes JavaScript in the Web View
	public void executeJs(final String js) {
		// Posting to the main looper makes loadUrl run on the UI thread whatever thread the caller
		// is on.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A javascript: URL is percent-decoded before running, so "%" is escaped first: "x
				// = 5 % 2" becomes "x = 5 %25 2" and decodes back to the original.
				String jsFormatted = js.replace("%", "%25");
				String javaScript = MessageFormat.format("javascript:{0}", jsFormatted);
				JSWebView.this.loadUrl(javaScript);
			}
		});
	}

	/**
	 * Looks up the URI's host+path key and removes the entry so each callback is returned once;
	 * returns null when none was registered.
	 */
	JSWebOnLoadCallback getAndRemoveCallback(final URI url) {
		if (url == null) {
			throw new NullPointerException("uri must not be null");
		}

		String uri = getUriHash(url);
		JSWebOnLoadCallback callback;
		if (callbacks.containsKey(uri)) {
			callback = callbacks.get(uri);
			callbacks.remove(uri);
		} else {
			callback = null;
		}
		return callback;
	}

	JSWebViewListener getListener() {
		return listener;
	}

	/**
	 * The asset base URL makes relative links in the HTML resolve into the app's assets folder.
	 */
	public void loadDataWithRoot(final String html) {
		loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
	}

	public void loadUrlWithAjax(final URI uri) {
		String url = uri.toString();
		String port = (uri.getPort() == -1 ? "" : ":" + uri.getPort());
		final String host = uri.getScheme() + "://" + uri.getHost() + port;
		// Set before the template loads so onAjaxSuccess accepts pages from this host.
		ajaxHost = host;
		// PATH and URL both receive the full URL string, HOST the scheme-host-port string.
		final String ajaxHtmlFinal = Templates.getAjax().replace("PATH", url).replace("URL", url).replace("HOST", host);
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Using the host as base URL gives the template page the target's origin, so its
				// requests to that host are same-origin.
				JSWebView.this.loadDataWithBaseURL(host, ajaxHtmlFinal, "text/html", null, null);
			}
		});
	}

	public void loadUrlWithAjax(final URI uri, final JSWebOnLoadCallback callback) {
		String uriHash = getUriHash(uri);
		// With assertions on, a second pending load for the same host+path fails here; with them
		// off, the new callback replaces the old one.
		assert !callbacks.containsKey(uriHash);
		callbacks.put(uriHash, callback);
		loadUrlWithAjax(uri);
	}

	@JavascriptInterface
	public void onAjaxError(final String data, final String url, final int code) {
		// Page script reports a failed ajax fetch; it is forwarded to the web client's error
		// handler with an empty description.
		jsWebClient.onReceivedError(this, code, "", url);
	}

	@JavascriptInterface
	public void onAjaxSuccess(final String data, final String url, final String html) {
		if (ajaxHost == null || !url.startsWith(ajaxHost + "/")) {
			return;
		}
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.log(Level.FINE, url + " loaded with ajax");
				// The fetched HTML is shown with its own URL as base, so its relative links
				// resolve against that page.
				JSWebView.this.loadDataWithBaseURL(url, html, "text/html", null, null);
			}
		});

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// The listener gets the back key first; true consumes it, false lets WebView's
					// default handling run.
					boolean back = listener != null && listener.onBackPressed();
					if (back) {
						return true;
					} else {
						return super.onKeyDown(keyCode, event);
					}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// sets the cookie in the web view and syncs the cookie store
	// overwrites the value 
	public void setCookie(final String url, final String cookieHeader) {
		if (url == null) {
			throw new NullPointerException("url must not be null");
		}

		if (cookieHeader == null) {
			throw new NullPointerException("cookieHeader must not be null");
		}

		// createInstance must precede sync, which flushes the cookie store so the cookie is
		// persisted.
		CookieSyncManager cMgr = CookieSyncManager.createInstance(getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		// A SQLiteException from cookie storage is only logged; sync still runs afterwards.
		try {
			cookieManager.setCookie(url, cookieHeader);
		} catch (SQLiteException e) {
			logger.log(Level.WARNING, "Known bug on HTC devices and some others. Set cookie does not work.");
		}
		cMgr.sync();
	}

	// sets the cookie in the web view without an expiry date
	public void setCookie(final String url, final String key, final String value) {
		setCookie(url, key, value, null);
	}

	// sets the cookie to the web view, overwrites the value
	public void setCookie(final String url, final String key, final String value, final Integer cookieLiveInterval) {
		if (url == null) {
			throw new NullPointerException("url must not be null");
		}

		if (key == null) {
			throw new NullPointerException("name must not be null");
		}

		if (value == null) {
			throw new NullPointerException("value must not be null");
		}

		// Key "sid", value "42" and no interval give "sid=42; "; an interval of 3600 adds an
		// Expires attribute one hour from now.
		String cookieLive = cookieLiveInterval != null ? getCookieExpiresString(cookieLiveInterval) : "";
		String cookieLineTemplate = "{0}={1}; {2}";
		String cookieLine = MessageFormat.format(cookieLineTemplate, key, value, cookieLive);
		setCookie(url, cookieLine);
	}

	@Override
	public void setInitialScale(final int scaleInPercents) {
		super.setInitialScale(scaleInPercents);
		currentScale = scaleInPercents / 100f;
	}

	public void setListener(final JSWebViewListener listener) {
		// With assertions on, the listener may be replaced only once.
		assert this.listener == defaultListener;
		if (listener == null) {
			throw new NullPointerException("listener must not be null");
		}

		this.listener = listener;
	}

	public void setScaleJs(final float scale) {
		final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// Example: currentScale 1.5 and density 3.0 give a ratio of 0.5, so scale 1 sets CSS zoom
		// 2.0. loadUrl is called directly, so call this on the UI thread.
		float divisionRatio = currentScale / displayMetrics.density;
		float scaleReal = scale / divisionRatio;
		String template = "javascript:document.body.style.zoom = {0};";
		loadUrl(MessageFormat.format(template, String.valueOf(scaleReal)));
	}
}
