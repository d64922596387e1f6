package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.Constants.Location;

/**
 * Controller of the loading layer.
 */
class LoadingFzViewController extends BaseFzViewController {
	LoadingFzViewController(FzView view) {
		super(view);
	}

	/**
	 * @param location page that is being loaded
	 */
	void show(Location location) {
		view.getLoadingWrapper().setVisibility(View.VISIBLE);
	}

	void hide() {
		view.getLoadingWrapper().setVisibility(View.INVISIBLE);
	}

	boolean isShown() {
		return view.getLoadingWrapper().getVisibility() == View.VISIBLE;
	}
}
