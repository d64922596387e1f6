package com.elravo.fzmobile.fzview;

/**
 * Entry points of the game's native code into the shared {@link FzView}.
 */
public final class NativeHelper {
	private static volatile FzView fzView;

	private NativeHelper() {
	}

	/**
	 * @param view view to share, or null to share none
	 */
	static void setFzViewInstance(FzView view) {
		fzView = view;
	}

	/**
	 * Shows the site page on the shared view.
	 */
	public static void showFunzay() {
		FzView view = fzView;
		if (view != null) {
			view.showFunzay();
		}
	}

	/**
	 * Shows the news on the shared view.
	 */
	public static void showNews() {
		FzView view = fzView;
		if (view != null) {
			view.showNews();
		}
	}
}
