package com.garsanex.offerwall;

import java.util.ArrayList;

/**
 * Receives the answer to {@link OfferManager#getOfferList(OfferListNotifier)}, on a worker thread.
 */
public interface OfferListNotifier {
	/**
	 * @param offers offers of the list
	 * @param transactions money credited to the player
	 */
	void getOfferListResponse(ArrayList<OfferObj> offers, ArrayList<TransactionObj> transactions);

	/**
	 * @param reason why no list arrived
	 */
	void getOfferListResponseFailed(String reason);
}
