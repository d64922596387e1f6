package com.elravo.fzmobile.fzview.observer;

/**
 * Observer of {@link com.elravo.fzmobile.fzview.FzView}.
 */
public interface FzObserver {
	/** The site page is being opened. */
	void onShow();
}
