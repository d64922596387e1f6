package com.elravo.fzmobile.fzview;

import android.view.View;

import java.io.File;

/**
 * Controller of the news layer. The news page is saved when it has finished, so that it can be shown while the site
 * is not reachable.
 */
class SingleFzViewController extends BaseFzViewController {
	private volatile boolean initPending;

	SingleFzViewController(FzView view) {
		super(view);
	}

	private String getNewsUrl() {
		return view.getHost() + "/news";
	}

	private File getStorage() {
		return new File(view.getContext().getFilesDir(), "news.mht");
	}

	/**
	 * @param html page to show, or null for the site's news page
	 */
	void loadHtml(String html) {
		if (html == null) {
			view.getWebViewSingle().loadUrl(getNewsUrl());
		} else {
			view.getWebViewSingle().loadDataWithRoot(html);
		}
	}

	/**
	 * Loads the copy saved when the news page last finished.
	 *
	 * @return false when there is none
	 */
	boolean loadFromStorage() {
		File storage = getStorage();
		if (!storage.exists()) {
			return false;
		}
		view.getWebViewSingle().loadUrl("file://" + storage.getAbsolutePath());
		return true;
	}

	private void show() {
		view.getWebViewSingle().setVisibility(View.VISIBLE);
		view.getControllerLoading().hide();
	}

	/**
	 * Shows the news layer and initializes the news page.
	 */
	void sendInit() {
		show();
		view.getWebViewSingle().executeJs("init();");
	}

	/**
	 * Shows the news layer and initializes the stored copy of the news page.
	 */
	void sendSpecialInit() {
		show();
		view.getWebViewSingle().executeJs("specialInit();");
	}

	/**
	 * Initializes the news page once it has finished loading.
	 */
	void postInit() {
		initPending = true;
	}

	void hideView() {
		view.getWebViewSingle().setVisibility(View.INVISIBLE);
	}

	/** {@inheritDoc} */
	@Override
	public void onPageFinished(String url) {
		if (url.equals(getNewsUrl())) {
			view.getWebViewSingle().saveWebArchive(getStorage().getAbsolutePath());
			if (initPending) {
				initPending = false;
				sendInit();
			}
		}
	}
}
