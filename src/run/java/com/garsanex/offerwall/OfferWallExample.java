/*
 * Runs the offer wall end to end in Robolectric. It starts an offers stub seeded with one offer
 * and one transaction, stores the stub's address in the preferences and prepares OfferManager. It
 * then requests the offer list, waits for either callback, sends a level-up event and polls until
 * the stub has recorded it.
 */
package com.garsanex.offerwall;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import stub.OffersStub;

/**
 * Example of the offer wall against the offers server stand-in, in Robolectric, which stands in for the phone:
 * {@code mvn test -Dtest=OfferWallExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallExample {
	/**
	 * Fetches the offer list, prints it, sends a level-up event and prints what the server received.
	 */
	@Test
	public void run() throws Exception {
		String offers = "[{\"name\":\"Dragon Keep\",\"cost\":\"free\",\"appURL\":\"http://apps.example/keep\","
				+ "\"iconURL\":\"http://apps.example/keep.png\",\"description\":\"Install and play\",\"amount\":50,\"maxTimesToDisplay\":3}]";
		String money = "[{\"transactionId\":\"tx-1\",\"gameId\":\"towers\",\"money\":\"120\"}]";
		try (OffersStub server = new OffersStub("towers", "example-secret", offers, money)) {
			Application app = RuntimeEnvironment.getApplication();
			// Written before OfferManager.prepare, so the stub's address is already stored when
			// the manager is set up.
			app.getSharedPreferences("OfferWallPrefrences", Context.MODE_PRIVATE).edit()
					.putString("ServerURL", server.getServerUrl()).commit();
			OfferManager.prepare(app, "towers", "example-secret", false);

			// Each callback counts the latch down once, so await returns after success or failure.
			// A callback that never counted down would block the test forever.
			final CountDownLatch done = new CountDownLatch(1);
			OfferManager.getOfferManagerInstance().getOfferList(new OfferListNotifier() {
				public void getOfferListResponse(ArrayList<OfferObj> offerList, ArrayList<TransactionObj> transactions) {
					for (OfferObj offer : offerList) {
						System.out.println("offer: " + offer.name + ", " + offer.amount + " coins, " + offer.appURL);
					}
					for (TransactionObj transaction : transactions) {
						System.out.println("transaction: " + transaction.transactionId + ", " + transaction.money + " coins");
					}
					done.countDown();
				}

				public void getOfferListResponseFailed(String reason) {
					System.out.println("failed: " + reason);
					done.countDown();
				}
			});
			done.await();

			OfferManager.getOfferManagerInstance().sendEventLevelUp(2);
			// Polls at most 100 times with 50 ms between, about 5 seconds, because the event may
			// reach the stub after sendEventLevelUp returns.
			for (int i = 0; i < 100 && server.getEvents().isEmpty(); i++) {
				Thread.sleep(50);
			}
			System.out.println("server received events: " + server.getEvents());
		}
	}
}
