package com.elravo.fzmobile.service;

import com.elravo.fzmobile.service.FzServiceListener;

/** Binder interface of {@link FzService}. */
interface FzServiceInterface {
	void addListener(FzServiceListener listener);

	boolean isLoggedIn();

	/** Set-Cookie values of the login answer */
	List<String> getCookies();

	/** Address of the site */
	String getHost();

	boolean isTestMode();

	void onPause();

	void onResume();

	boolean isPaused();
}
