package com.elravo.fzmobile.common;

/**
 * Keeps observers of type T.
 */
public interface Observable<T> {
	/**
	 * @param observer observer to notify from now on
	 */
	void addObserver(T observer);

	/**
	 * @param observer observer to notify no more
	 */
	void removeObserver(T observer);
}
