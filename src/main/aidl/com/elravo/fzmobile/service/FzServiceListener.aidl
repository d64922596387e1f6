package com.elravo.fzmobile.service;

/** Receives the login and push token events of {@link FzService}. */
interface FzServiceListener {
	/** The service has logged in to the site. */
	void onInit();

	/** The login failed: 2 when the site can't be reached, 1 otherwise. */
	void onError(int errorCode);

	/** A new push token is stored as property "push_token". */
	void onPushTokenUpdated();
}
