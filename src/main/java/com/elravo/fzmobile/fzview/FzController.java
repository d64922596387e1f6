package com.elravo.fzmobile.fzview;

import android.view.View;

/**
 * Communication of an {@link FzView} with the site.
 */
public class FzController {
	private final FzView view;

	/**
	 * @param view view that it serves
	 */
	public FzController(FzView view) {
		this.view = view;
	}

	/**
	 * Hands the push token to the site as cookie "push_token".
	 */
	public void updatePushToken(String token) {
		view.getWebViewMain().setCookie(view.getHost().toString(), "push_token", token);
	}

	/**
	 * Closes the open site page or news layer.
	 *
	 * @return false when neither is open
	 */
	public boolean onBackPressed() {
		if (view.getWebViewMain().getVisibility() == View.VISIBLE) {
			view.getControllerMain().closeFunzay();
			return true;
		}
		if (view.getWebViewSingle().getVisibility() == View.VISIBLE) {
			view.getControllerSingle().hideView();
			return true;
		}
		return false;
	}
}
