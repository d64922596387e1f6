package com.elravo.fzmobile.fzview;

/**
 * Controller of the event web view.
 */
class EventViewController extends BaseFzViewController {
	EventViewController(FzView view) {
		super(view);
	}
}
