/*
 * Bound service that, once created, logs in to the site on its own thread with the device's
 * ANDROID_ID and keeps the Set-Cookie values of the answer. Clients bind through the
 * FzServiceInterface stub, register listeners and read the login state, cookies, host and a paused
 * flag that they all share. A successful login tells each listener onInit; a failed one tells each
 * listener onError. A c2dm registration broadcast stores the token and tells each listener
 * onPushTokenUpdated.
 */
package com.elravo.fzmobile.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.helpers.IoHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bound service that logs in to the site and keeps its session cookies.
 * 
 * While it runs, it stores the c2dm registration id as property "push_token".
 */
public class FzService extends Service {
	/**
	 * Action of the registration broadcasts; the filter built in onCreate also requires this app's
	 * package name as category.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private final Logger logger = Logger.getLogger("FzService");
	private final List<FzServiceListener> listeners = new ArrayList<FzServiceListener>();
	/**
	 * Replaced as a whole by the login thread and never changed in place, so binder callers see
	 * either the empty list or the complete new one.
	 */
	private volatile List<String> cookies = new ArrayList<String>();
	private volatile boolean paused;
	/**
	 * Guarded by the service's monitor together with listeners. addListener and login therefore
	 * cannot interleave, and a listener added while login finishes is told onInit exactly once,
	 * either in the login loop or in addListener.
	 */
	private boolean loggedIn;
	private String host;

	private final BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String token = intent.getStringExtra("registration_id");
			if (token != null) {
				IoHelper.setProperty(FzService.this, "push_token", token);
				// Iterates a copy, so listener callbacks run without holding the lock and a
				// listener added meanwhile does not disturb the loop.
				for (FzServiceListener listener : getListeners()) {
					try {
						listener.onPushTokenUpdated();
					} catch (RemoteException e) {
						logger.log(Level.WARNING, "listener is gone", e);
					}
				}
			}
		}
	};

	private final FzServiceInterface.Stub binder = new FzServiceInterface.Stub() {
		@Override
		public void addListener(FzServiceListener listener) throws RemoteException {
			synchronized (FzService.this) {
				listeners.add(listener);
				if (loggedIn) {
					listener.onInit();
				}
			}
		}

		@Override
		public boolean isLoggedIn() {
			synchronized (FzService.this) {
				return loggedIn;
			}
		}

		@Override
		public List<String> getCookies() {
			return cookies;
		}

		@Override
		public String getHost() {
			return host;
		}

		@Override
		public boolean isTestMode() {
			// Test mode follows the debuggable flag of this application's manifest.
			return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}

		@Override
		public void onPause() {
			paused = true;
		}

		@Override
		public void onResume() {
			paused = false;
		}

		@Override
		public boolean isPaused() {
			return paused;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		host = IoHelper.getProperty(this, "host", Constants.DEFAULT_HOST);
		IntentFilter filter = new IntentFilter(REGISTRATION);
		filter.addCategory(getPackageName());
		// Only senders holding the c2dm SEND permission can deliver registrations to this
		// receiver.
		registerReceiver(registrationReceiver, filter, "com.google.android.c2dm.permission.SEND", null);
		// Login does network I/O, which Android forbids on the main thread, so it runs on a named
		// thread of its own.
		new Thread(new Runnable() {
			public void run() {
				login();
			}
		}, "FzService login").start();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(registrationReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private synchronized List<FzServiceListener> getListeners() {
		return new ArrayList<FzServiceListener>(listeners);
	}

	/** Logs in with the device id; tells the listeners onInit, or onError(2) without connection and onError(1) otherwise */
	private void login() {
		String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		int error;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(host + "/login?device=" + device).openConnection();
			try {
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
						// Header names are compared without regard to case. The status line's null
						// key does not match, because equalsIgnoreCase(null) is false.
						if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
							cookies = new ArrayList<String>(header.getValue());
						}
					}
					// Same lock as addListener, so setting the flag and notifying the current
					// listeners happen as one step.
					synchronized (this) {
						loggedIn = true;
						for (FzServiceListener listener : listeners) {
							try {
								listener.onInit();
							} catch (RemoteException e) {
								logger.log(Level.WARNING, "listener is gone", e);
							}
						}
					}
					// Returning here skips the error loop below, but the finally block still
					// disconnects.
					return;
				}
				// Any answer other than 200, for example 403, reports error 1.
				error = 1;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "no connection to " + host, e);
			// A failure to open, connect or read the status reports error 2.
			error = 2;
		}
		for (FzServiceListener listener : getListeners()) {
			try {
				listener.onError(error);
			} catch (RemoteException e) {
				logger.log(Level.WARNING, "listener is gone", e);
			}
		}
	}
}
