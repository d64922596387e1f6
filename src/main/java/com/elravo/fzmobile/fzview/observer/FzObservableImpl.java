package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.common.Observable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the observers of {@link com.elravo.fzmobile.fzview.FzView} and passes each event on to all of them.
 */
public class FzObservableImpl implements Observable<FzObserver>, FzObserver {
	private final List<FzObserver> observers = new CopyOnWriteArrayList<FzObserver>();

	/** {@inheritDoc} */
	@Override
	public void addObserver(FzObserver observer) {
		observers.add(observer);
	}

	/** {@inheritDoc} */
	@Override
	public void removeObserver(FzObserver observer) {
		observers.remove(observer);
	}

	/** {@inheritDoc} */
	@Override
	public void onShow() {
		for (FzObserver observer : observers) {
			observer.onShow();
		}
	}
}
