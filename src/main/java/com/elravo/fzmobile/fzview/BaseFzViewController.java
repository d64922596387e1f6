package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.webview.JSWebViewEmptyListener;

/**
 * Base of the controllers of the web views of an {@link FzView}; the back key goes to {@link FzController}.
 */
abstract class BaseFzViewController extends JSWebViewEmptyListener {
	protected final FzView view;

	BaseFzViewController(FzView view) {
		this.view = view;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onBackPressed() {
		return view.getController().onBackPressed();
	}
}
