package com.garsanex.offerwall;

/**
 * Money credited to the player for an offer.
 */
public class TransactionObj {
	/** Id of the transaction */
	public String transactionId;
	/** Id of the game */
	public String gameId;
	/** Amount credited */
	public int money;
}
