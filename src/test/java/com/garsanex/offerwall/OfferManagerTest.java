package com.garsanex.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.OffersStub;

@RunWith(RobolectricTestRunner.class)
public class OfferManagerTest {
	private static final String OFFERS = "[{\"name\":\"Tower &amp; Co\",\"cost\":\"free\",\"appURL\":\"http://a.example/\","
			+ "\"iconURL\":\"http://a.example/i.png\",\"description\":\"d\",\"terms\":\"t\",\"windowTitle\":\"w\",\"buttonText\":\"b\","
			+ "\"amount\":5,\"maxTimesToDisplay\":3},"
			+ "{\"name\":\"Castle\",\"cost\":\"1\",\"appURL\":\"u\",\"iconURL\":\"i\",\"description\":\"d\","
			+ "\"amount\":\"7\",\"maxTimesToDisplay\":\"2\"}]";
	private static final String MONEY = "[{\"transactionId\":\"t1\",\"gameId\":\"g1\",\"money\":\"100\"}]";

	private final Application app = RuntimeEnvironment.getApplication();
	private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
	private final OfferListNotifier notifier = new OfferListNotifier() {
		public void getOfferListResponse(ArrayList<OfferObj> offers, ArrayList<TransactionObj> transactions) {
			answers.add(offers);
			answers.add(transactions);
		}

		public void getOfferListResponseFailed(String reason) {
			answers.add(reason);
		}
	};
	private OffersStub server;

	@Before
	public void setUp() throws Exception {
		server = new OffersStub("app1", "secret1", OFFERS, MONEY);
		setServerUrl(server.getServerUrl());
		// the manager keeps its events across managers; each test starts without
		java.lang.reflect.Field events = OfferManager.class.getDeclaredField("events");
		events.setAccessible(true);
		events.set(null, null);
	}

	@After
	public void tearDown() {
		server.close();
	}

	private void setServerUrl(String url) {
		app.getSharedPreferences("OfferWallPrefrences", Context.MODE_PRIVATE).edit().putString("ServerURL", url).commit();
	}

	private SharedPreferences store() {
		return app.getSharedPreferences("OfferWallEvents", Context.MODE_PRIVATE);
	}

	private Object answer() throws InterruptedException {
		return answers.poll(20, TimeUnit.SECONDS);
	}

	/** Waits until the server has received events with all the texts and the store has been cleared */
	private void awaitEventsSent(String... texts) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (String items : server.getEvents()) {
				boolean all = true;
				for (String text : texts) {
					all &= items.contains(text);
				}
				if (all && store().getString("EventsList", "").isEmpty()) {
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("not sent: " + server.getEvents());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void offerListArrivesWhole() throws Exception {
		OfferManager.prepare(app, "app1", "secret1", false);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("level", "4");
		OfferManager.getOfferManagerInstance().getOfferList(params, notifier);
		ArrayList<OfferObj> offers = (ArrayList<OfferObj>) answer();
		ArrayList<TransactionObj> transactions = (ArrayList<TransactionObj>) answer();
		assertEquals("4", server.getLastQuery().get("param[level]"));
		assertEquals(2, offers.size());
		assertEquals("Tower & Co", offers.get(0).name);
		assertEquals("b", offers.get(0).buttonText);
		assertEquals(5, offers.get(0).amount);
		assertEquals(7, offers.get(1).amount);
		assertEquals(2, offers.get(1).maxTimesToDisplay);
		assertEquals(1, transactions.size());
		assertEquals("t1", transactions.get(0).transactionId);
		assertEquals(100, transactions.get(0).money);
	}

	@Test
	public void wrongSecretOrNoServerFails() throws Exception {
		OfferManager.prepare(app, "app1", "other", false);
		OfferManager.getOfferManagerInstance().getOfferList(notifier);
		assertEquals("Bad response from server", answer());

		server.close();
		OfferManager.prepare(app, "app1", "secret1", false);
		OfferManager.getOfferManagerInstance().getOfferList(notifier);
		assertEquals("Error retrieving offers list from the server.", answer());
	}

	@Test
	public void eventsAreStoredSentAndCleared() throws Exception {
		OfferManager.prepare(app, "app1", "secret1", "guid1", false);
		OfferManager.getOfferManagerInstance().sendEventLevelUp(5);
		assertTrue(store().getString("EventsList", "").contains("\"level\":\"5\""));
		awaitEventsSent("\"eventId\":\"0\"", "\"level\":\"5\"");
		OfferManager.getOfferManagerInstance().sendEventPayment(12.5);
		awaitEventsSent("\"eventId\":\"2\"", "\"summa\":\"12.5\"");
		assertEquals("guid1", server.getLastQuery().get("guid"));
	}

	@Test
	public void storedEventsAreReloadedAndSentWithNewOnes() throws Exception {
		store().edit().putString("EventsList", "[{\"eventId\":\"1\"}]").commit();
		OfferManager.prepare(app, "app1", "secret1", true);
		OfferManager.getOfferManagerInstance().sendEventEffective();
		awaitEventsSent("\"eventId\":\"1\"", "\"eventId\":\"10\"");
	}
}
