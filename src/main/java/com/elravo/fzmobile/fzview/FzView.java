package com.elravo.fzmobile.fzview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elravo.fzmobile.Constants.Location;
import com.elravo.fzmobile.LocalizedStrings;
import com.elravo.fzmobile.common.Observable;
import com.elravo.fzmobile.facebook.FacebookTokenProvider;
import com.elravo.fzmobile.fzview.observer.FzObservableImpl;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.helpers.IoHelper;
import com.elravo.fzmobile.helpers.PackageHelper;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.FzServiceInterface;
import com.elravo.fzmobile.service.FzServiceListener;
import com.elravo.fzmobile.webview.JSWebView;
import com.elravo.fzmobile.webview.TransparentWebView;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * View showing the "funzai" site's pages in several stacked web views.
 * 
 * While attached to a window, it registers a BroadcastReceiver for c2dm
 * messages addressed to this application's package. Messages from the
 * "funzay" sender carrying 'fzmessage' or 'alert' are shown to the user as
 * notifications through the hidden web view.
 */
public final class FzView extends FrameLayout implements Observable<FzObserver> {
	/** Hardware rendering type */
	public static final int LAYER_TYPE_HARDWARE = 2;
	/** Software rendering type */
	public static final int LAYER_TYPE_SOFTWARE = 1;
	/** No hardware acceleration will be used */
	public static final int LAYER_TYPE_NONE = 0;
	/** JavaScript object name */
	public static final String JAVASCRIPT_OBJECT_NAME = "FzClient";


	private FzBroadcastReceiver mFzBroadcastReceiver;
	private EventViewController controllerEvent;
	private MainFzViewController controllerMain;
	private SingleFzViewController controllerSingle;
	private HiddenFzViewController controllerHidden;
	private LoadingFzViewController controllerLoading;
	private NotificationFzViewController controllerNotification;
	private ProgressBar progressBar;
	private JSWebView webViewEvent;
	private JSWebView webViewMain;
	private JSWebView webViewSingle;
	private JSWebView webViewHidden;
	private JSWebView webViewLoading;
	private JSWebView webViewNotification;
	private FrameLayout webViewLoadingWrapper;
	private FzController controller;
	private volatile boolean alive = true;
	private volatile FzServiceInterface fzService;
	/** Origin passed along with {@link #locationToShow} while waiting for login */
	private volatile String comeFromToShow;
	/** Handler of the main thread */
	private Handler handler;
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			fzService = FzServiceInterface.Stub.asInterface(service);
			setCookiesToWebView();
			addSelfAsServiceListener();
			checkAndSendPushToken();
		}

		public void onServiceDisconnected(ComponentName className) {
			fzService = null;
		}
	};
	private volatile Location lastLocation;
	/** Location to show as soon as the service is initialized */
	private volatile Location locationToShow = null;
	private final Logger logger = Logger.getLogger("FzView");
	private FacebookTokenProvider facebook = new FacebookTokenProvider();
	private volatile int measuredHeight = 0;
	private volatile int measuredWidth = 0;
	private FzObservableImpl observable = new FzObservableImpl();
	private FzServiceListener.Stub serviceListener = new FzServiceListener.Stub() {
		public void onInit() throws RemoteException {
			setCookiesToWebView();
			post(new Runnable() {
				public void run() {
					webViewEvent.addJavascriptInterface(controllerEvent, JAVASCRIPT_OBJECT_NAME);
					webViewMain.addJavascriptInterface(controllerMain, JAVASCRIPT_OBJECT_NAME);
					webViewHidden.addJavascriptInterface(controllerHidden, JAVASCRIPT_OBJECT_NAME);
					webViewNotification.addJavascriptInterface(controllerNotification, JAVASCRIPT_OBJECT_NAME);
					controllerSingle.loadHtml(null);
					controllerHidden.loadHiddenWebviewUrl();
					if (locationToShow != null && (webViewMain.getVisibility() == View.VISIBLE || controllerLoading.isShown())) {
						lastLocation = null;
						showFunzay(locationToShow, comeFromToShow);
					}
				}
			});
		}

		@Override
		public void onError(int errorCode) throws RemoteException {
			if (locationToShow != null && webViewLoading.isShown()) {
				controllerMain.showErrorPage(
						LocalizedStrings.get(
								errorCode == 2
								? 1
								: 2));
			}
		}

		@Override
		public void onPushTokenUpdated() throws RemoteException {
			checkAndSendPushToken();			
		}
	};

	/**
	 * @param context application context
	 */
	public FzView(Context context) {
		super(context);
		init();
	}

	public FzView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		init();
	}

	private void addSelfAsServiceListener() {
		try {
			fzService.addListener(serviceListener);
		} catch (RemoteException e) {
			logger.log(Level.SEVERE, "RemoteException occured while addition of listener", e);
		}
	}

	private void checkAndSendPushToken() {
		String pushToken = IoHelper.getProperty(getContext(), "push_token", null);
		if (pushToken != null) {
			getController().updatePushToken(pushToken);
			IoHelper.removeProperty(getContext(), "push_token");

		}
	}

	private void init() {
		controller = new FzController(this);

		FrameLayout webLayout = new FrameLayout(getContext());
		addView(webLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		handler = new Handler(Looper.getMainLooper());


		webViewHidden = new JSWebView(getContext());
		webViewHidden.setVisibility(View.INVISIBLE);
		webLayout.addView(webViewHidden, webParams);

		webViewEvent = new JSWebView(getContext());
		webViewEvent.setVisibility(View.INVISIBLE);
		webLayout.addView(webViewEvent, webParams);

		webViewMain = new JSWebView(getContext());
		webViewMain.setVisibility(View.INVISIBLE);
		webLayout.addView(webViewMain, webParams);

		webViewSingle = new JSWebView(getContext());
		webViewSingle.setVisibility(View.INVISIBLE);
		webLayout.addView(webViewSingle, webParams);

		webViewLoadingWrapper = new FrameLayout(getContext());
		webViewLoadingWrapper.setVisibility(View.INVISIBLE);
		webLayout.addView(webViewLoadingWrapper, webParams);

		webViewLoading = new JSWebView(getContext());
		webViewLoadingWrapper.addView(webViewLoading, webParams);

		progressBar= new ProgressBar(getContext());
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;
		webViewLoadingWrapper.addView(progressBar, progressParams);

		webViewNotification = new TransparentWebView(getContext());
		webViewNotification.setVisibility(View.INVISIBLE);
		webLayout.addView(webViewNotification, webParams);

		if (!isInEditMode()) {
			controllerEvent = new EventViewController(this);
			controllerMain = new MainFzViewController(this);
			controllerHidden = new HiddenFzViewController(this);
			controllerNotification = new NotificationFzViewController(this);
			controllerLoading = new LoadingFzViewController(this);
			controllerSingle = new SingleFzViewController(this);

			webViewEvent.setListener(controllerEvent);
			webViewMain.setListener(controllerMain);
			webViewHidden.setListener(controllerHidden);
			webViewNotification.setListener(controllerNotification);
			webViewSingle.setListener(controllerSingle);

			// It will add JS object when Webview become ready for use after calling "bindService"
			getContext().bindService(new Intent(getContext(), FzService.class), connection, Context.BIND_AUTO_CREATE);

			mFzBroadcastReceiver = new FzBroadcastReceiver();

			// software rendering layer for this view and all nested web views
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Injects all necesarry cookies to webview
	 */
	private void setCookiesToWebView() {
		runOnUiThread(new Runnable() {
			@TargetApi(Build.VERSION_CODES.KITKAT)
			public void run() {
				try {
					if (fzService.isLoggedIn()) {
						List<String> cookies = fzService.getCookies();
						String host = fzService.getHost();
						for (String cookie : cookies) {
							webViewMain.setCookie(host, cookie);
						}
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						WebView.setWebContentsDebuggingEnabled(fzService.isTestMode());
					}

				} catch (RemoteException e) {
					logger.log(Level.SEVERE, "Unexpected exception", e);
				}
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void addObserver(FzObserver observer) {
		observable.addObserver(observer);
	}

	/**
	 * @return communication controller with site
	 */
	public FzController getController() {
		return controller;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return {@link EventViewController} instance used by FzView
	 */
	EventViewController getControllerEvent() {
		return controllerEvent;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return {@link HiddenFzViewController} instance used by FzView
	 */
	HiddenFzViewController getControllerHidden() {
		return controllerHidden;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return {@link LoadingFzViewController} instance used by FzView
	 */
	LoadingFzViewController getControllerLoading() {
		return controllerLoading;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return {@link MainFzViewController} instance used by FzView
	 */
	MainFzViewController getControllerMain() {
		return controllerMain;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return {@link NotificationFzViewController} instance used by FzView
	 */
	NotificationFzViewController getControllerNotification() {
		return controllerNotification;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return {@link SingleFzViewController} instance used by FzView
	 */
	SingleFzViewController getControllerSingle() {
		return controllerSingle;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return facebook connector instance used by FzView
	 */
	FacebookTokenProvider getFacebook() {
		return facebook;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return service with which FzView is connected.
	 */
	FzServiceInterface getFzService() {
		return fzService;
	}

	/**
	 * @return height measured at the last layout
	 */
	int getHeightMeasured() {
		return measuredHeight;
	}

	/**
	 * @return {@link URI} object which points to a site of Funzay,
	 *	or null if it could not be obtained
	 */
	public URI getHost() {
		try {
			return new URI(fzService.getHost());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unexpected exception at FzView.getHost", e);
			return null;
		}
	}

	View getLoadingWrapper() {
		return webViewLoadingWrapper;
	}

	/**
	 * @return Interface with which it is possible to register and unregister
	 * 			notification listeners (see {@link FzObserver}).
	 */
	public FzObservableImpl getObservable() {
		return observable;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return Progressbar, used during loading page
	 */
	ProgressBar getProgressLoading() {
		return progressBar;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return Internal WebView of {@link EventViewController}
	 */
	JSWebView getWebViewEvent() {
		return webViewEvent;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return Internal WebView of {@link HiddenFzViewController}
	 */
	JSWebView getWebViewHidden() {
		return webViewHidden;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return Internal WebView of {@link LoadingFzViewController}
	 */
	JSWebView getWebViewLoading() {
		return webViewLoading;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return Internal WebView of {@link MainFzViewController}
	 */
	JSWebView getWebViewMain() {
		return webViewMain;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return Internal WebView of {@link NotificationFzViewController}
	 */
	JSWebView getWebViewNotification() {
		return webViewNotification;
	}

	/**
	 * Used for testing and hosting purposes only.
	 * @return Internal WebView of {@link SingleFzViewController}
	 */
	JSWebView getWebViewSingle() {
		return webViewSingle;
	}

	int getWidthMeasured() {
		return measuredWidth;
	}

	/**
	 * @return false once FzView has been detached from its window
	 */
	public boolean isAlive() {
		return alive;
	}

	/**
	 * Passes an activity result to the facebook token provider.
	 *
	 * @param requestCode	Request code
	 * @param resultCode	Result code
	 * @param data			Activity result
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		facebook.onActivityResult((Activity)getContext(), requestCode, resultCode, data);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (!isInEditMode()) {
			getContext().registerReceiver(
					mFzBroadcastReceiver,
					mFzBroadcastReceiver.getFilter(),
					"com.google.android.c2dm.permission.SEND",
					null) ;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (!isInEditMode()) {
			alive = false;
			getContext().unbindService(connection);
			try {
				getContext().unregisterReceiver(mFzBroadcastReceiver);
			}
			catch (Exception e) {}
			
			
			controllerNotification.detachedFromWindow();
		}
		
		super.onDetachedFromWindow();
	}

	// работа с back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			if (getController().onBackPressed()) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!isInEditMode()) {
			// Manually lay out all children over the whole view
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).layout(0, 0, r - l, b - t);
			}

			measuredWidth = getMeasuredWidth();
			measuredHeight = getMeasuredHeight();
		}
	}

	/**
	 * Must be called in {@link android.app.Activity#onPause()} method of parent activity,
	 *	if you control application lifecycle.
	 */
	public void onPause() {
		try {
			if (fzService != null) {
				fzService.onPause();
			}
		} catch (RemoteException e) {
			logger.log(Level.SEVERE, "FzService onPause remote exception", e);
		}

		controllerHidden.onPause();
	}

	/**
	 * Must be called in {@link android.app.Activity#onResume()} method of parent activity,
	 *	if you control application lifecycle.
	 */
	public void onResume() {
		try {
			if (fzService != null && fzService.isPaused()) {
				fzService.onResume();
			}
		} catch (RemoteException e) {
			logger.log(Level.SEVERE, "FzService onResume remote exception", e);
		}

		controllerHidden.onResume();
	}

	/** {@inheritDoc} */
	@Override
	public void removeObserver(FzObserver observer) {
		observable.removeObserver(observer);
	}

	/**
	 * @param r Code you wants to execute on the main thread (UI).
	 * It is always posted, even when called from the main thread.
	 */
	void runOnUiThread(Runnable r) {
		handler.post(r);
	}

	/**
	 * Sets {@link FzView} layer rendering type. Similar to
	 * {@link android.webkit.WebView#setLayerType(int, android.graphics.Paint)},
	 * all internal webview's will be affected too.
	 *
	 * @param layerType Layer rendering type.
	 * Can be any of {@link FzView#LAYER_TYPE_HARDWARE},
	 * {@link FzView#LAYER_TYPE_SOFTWARE}, {@link FzView#LAYER_TYPE_NONE}
	 * @param paint Canvas main feature, such as filters and transparency.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	public void setLayerType(int layerType, Paint paint) {
		// layer types are available only since Honeycomb
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setLayerType(layerType, paint);
			if (webViewEvent != null) {
				webViewEvent.setLayerType(layerType, paint);
			}
			if (webViewLoading != null) {
				webViewLoading.setLayerType(layerType, paint);
			}
			if (webViewMain != null) {
				webViewMain.setLayerType(layerType, paint);
			}
			if (webViewHidden != null) {
				webViewHidden.setLayerType(layerType, paint);
			}
			if (webViewNotification != null) {
				webViewNotification.setLayerType(layerType, paint);
			}
			if (webViewSingle != null) {
				webViewSingle.setLayerType(layerType, paint);
			}
		}
	}

	/**
	 * Mark this FzView as shareable.
	 */
	public void setShareable(boolean is) {
		NativeHelper.setFzViewInstance(is ? this : null);
	}

	/**
	 * Shows Funzay page, specified in the server,
	 *	as default part of the application
	 */
	void showFunzay() {
		showFunzay(null, null);
	}

	/**
	 * Shows Funzay page, specified in the server,
	 *	as default part of the application
	 */
	void showFunzay(Location location) {
		showFunzay(location, null);
	}

	/**
	 * Shows Funzay page, specified in the server,
	 *	as default part of the application
	 *
	 * @param comeFrom origin of the request, may be null
	 */
	void showFunzay(final Location location, final String comeFrom) {
		final Location loc = location == null ? Location.PAGE_EMPTY : location;

		post(new Runnable() {
			@Override
			public void run() {
				try {
					if (!webViewLoading.isShown() && webViewMain.getVisibility() != VISIBLE) {
						// hide the news page if it is open
						if (webViewSingle.isShown()) {
							controllerSingle.hideView();
						}
						observable.onShow();
						controllerLoading.show(loc);
					}

					if (fzService != null && fzService.isLoggedIn()) {
						if (webViewMain.getVisibility() != VISIBLE
								|| loc != lastLocation) {
							lastLocation = loc;
							controllerMain.showFunzai(loc, comeFrom);
							locationToShow = null;
							comeFromToShow = null;
						}
					} else {
						locationToShow = loc;
						comeFromToShow = comeFrom;
						controllerMain.waitingFunzai();
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Unexpected exception at FzView.showFunzai().loadUrl", e);
				}
			}
		});
	}

	void showNews() {
		post(new Runnable() {
			@Override
			public void run() {
				controllerMain.closeFunzay();

				if (!controllerHidden.isLoaded()) {
					if (controllerSingle.loadFromStorage()) {
						controllerSingle.sendSpecialInit();
						controllerSingle.postInit();
					} else {
						controllerLoading.show(Location.PAGE_EMPTY);
						controllerSingle.postInit();
					}
				} else {
					controllerSingle.sendInit();
				}
			}
		});

	}


	/**
	 * BroadcastReciever class, used for showing c2dm messages to the user.
	 * Messages from the "funzay" sender with a "fzmessage" or "alert" field are passed,
	 * with an optional "title", click action and icon, to the hidden web view as a notification.
	 */
	private class FzBroadcastReceiver extends BroadcastReceiver {

		private static final String TAG = "FzBroadcastReceiver";

		/** Notification icon size in pixels */
		private static final int PIC_SIZE = 20;
		
		/** Filter for c2dm messages addressed to this application's package */
		public IntentFilter getFilter() {
			String packageName = getContext().getPackageName();
			IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
			filter.setPriority(10);
			filter.addCategory(packageName);
			return filter;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			String message = "";
			StringBuilder title = new StringBuilder();

			Log.v(TAG, "onReceive: " + intent.getAction());
			if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
				if (intent.hasExtra("message_type") || (intent.hasExtra("sender") && "funzay".equals(intent.getStringExtra("sender")))) {
					if ((intent.hasExtra("fzmessage") || intent.hasExtra("alert")) && intent.hasExtra("sender")
							&& "funzay".equals(intent.getStringExtra("sender")) ) {
						if (intent.hasExtra("fzmessage")) {
							message = intent.getStringExtra("fzmessage");
						} else if (intent.hasExtra("alert")) {
							message = intent.getStringExtra("alert");
						}
						title.append(message);
						if (intent.hasExtra("title")) {
							message = "<span style=\"color:red\">" + TextUtils.htmlEncode(String.valueOf(intent.getStringExtra("title"))) + "</span> " + message;
						}
						title.append(intent.getStringExtra("title"));

						if(intent.hasExtra("package_name") && PackageHelper.isAppInstall(getContext(), intent.getStringExtra("package_name"))){
							message += "<script>document.getElementById(\"notificationBody\").addEventListener(\"click\", function() {"+
									"FzClient.runApp(\"" + escapeJsString(intent.getStringExtra("package_name")) + "\");" +
									"FzClient.hideNotificationById(" + title.toString().hashCode() + ");" +
									"});</script>";
						} else if (intent.hasExtra("url")) {
							message += "<script>document.getElementById(\"notificationBody\").addEventListener(\"click\", function() {"+
									"FzClient.openURL(\"" + escapeJsString(intent.getStringExtra("url")) + "\");" +
									"FzClient.hideNotificationById(" + title.toString().hashCode() + ");" +
									"});</script>";
						}

						if (intent.hasExtra("img_uri")) {
							String iconBase64 = encodeIcon(intent.getStringExtra("img_uri"), context);
							if (!TextUtils.isEmpty(iconBase64)) {
								message = "<span style=\"background:url(data:image/png;base64," +
										iconBase64 + ") no-repeat 0 center;position:relative;top:-3px;display:inline-block;margin:0 3px -10px 7px;" +
										"width:" + PIC_SIZE + "px;height:" + (PIC_SIZE * 6 / 5) + "px;background-size:" + PIC_SIZE + "px auto;\"></span>"
										+ message;
							}
						}
					}

					if (!TextUtils.isEmpty(message)) {
						// escape the message for the single-quoted JS string literal
						String escaped = message.replace("\\", "\\\\").replace("'", "\\'")
								.replace("\n", "\\n").replace("\r", "\\r");
						getControllerHidden().executeJs(";Notification.notifyCustom('" + escaped + "');");
					}
				}
			}
		}

		/** Escapes a value for a double-quoted JS string literal inside an HTML script block */
		private String escapeJsString(String value) {
			String s = String.valueOf(value);
			StringBuilder sb = new StringBuilder(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
						|| c < 0x20 || c == 0x2028 || c == 0x2029) {
					sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		private String encodeIcon(String imageUri, Context context) {
			String iconBase64 = "";
			Uri uri = Uri.parse(imageUri);
			if ("res".equalsIgnoreCase(uri.getScheme())) {
				try {
					String name = uri.getLastPathSegment();
					String type = uri.getHost();

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(name, type, context.getPackageName()), options);

					int scale = 1;
					while (options.outWidth/scale > PIC_SIZE && options.outHeight/scale > PIC_SIZE) {
						scale *= 2;
					}

					options.inJustDecodeBounds = false;
					options.inSampleSize = scale/2;
					Bitmap img = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(name, type, context.getPackageName()), options);

					ByteArrayOutputStream stream=new ByteArrayOutputStream();
					img.compress(Bitmap.CompressFormat.PNG,87,stream);
					iconBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT).replace("\n", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return iconBase64;
		}
	}
}
