/*
 * prepare builds the single process-wide instance, sets up RequestParams and, if asked, restores
 * the stored event queue; getOfferManagerInstance returns null until prepare succeeds. Offer
 * requests go to OfferList with the secret key, and sendEvent and its shortcuts queue numbered
 * events through one shared Event created on first use.
 */
package com.garsanex.offerwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONException;

public final class OfferManager {
	/**
	 * Static, so it survives a later prepare; once it exists, stored events are not reloaded.
	 */
	private static Event events = null;

	private static OfferManager offerManagerInstance = null;
	private OfferList offerList = null;
	private Context context;
	private String appID;
	private String secretKey;
	private String guid = "";

	private OfferManager(Context _context, String _appID, String _secretKey, String _guid, boolean loadEvents) throws JSONException{
		context = _context;
		appID = _appID;
		secretKey = _secretKey;
		guid = _guid;

		offerList = new OfferList();

		RequestParams.prepare(_context, _appID, _secretKey, _guid);

		if (loadEvents) {
			SharedPreferences settings = context.getSharedPreferences("OfferWallEvents", Context.MODE_PRIVATE);

			String arrayStr = settings.getString("EventsList", "");
			// An Event is built here only when a stored queue exists and none exists yet;
			// otherwise sendEvent creates it.
			if (events == null && !arrayStr.equals("")) {
				events = new Event(context, arrayStr);
			}
		}
	}

	public static OfferManager getOfferManagerInstance() {
		return offerManagerInstance;
	}

	/**
	 * Malformed stored events leave the instance null; a later prepare call replaces the instance.
	 */
	public static void prepare(Context _context, String _appID, String _secretKey, String _guid, boolean loadEvents) {
		try {
			offerManagerInstance = new OfferManager(_context, _appID, _secretKey, _guid, loadEvents);
		} catch (JSONException e) {
			offerManagerInstance = null;
			e.printStackTrace();
		}
	}

	public static void prepare(Context _context, String _appID, String _secretKey, boolean loadEvents) {
		prepare(_context, _appID, _secretKey, "", loadEvents);
	}

	public void getOfferList(final OfferListNotifier _offerListNotifier) {
		offerList.getOfferList(_offerListNotifier, null, secretKey);
	}

	public void getOfferList(final Hashtable<String, String> params, final OfferListNotifier _offerListNotifier) {
		offerList.getOfferList(_offerListNotifier, params, secretKey);
	}

	public void sendEvent(String id, Hashtable<String, String> params) {
		if (events == null) {
			events = new Event(context, appID, secretKey, guid);
		}

		try {
			events.AddEvent(id, params);
		} catch (JSONException e) {
			Log.e("EVENT", "Bad params");
		}
	}

	public void sendEventEffective() { // 10
		sendEvent("10", null);
	}

	public void sendEventTutorialPassed() { // 1
		sendEvent("1", null);
	}

	public void sendEventLevelUp(Integer level) { // 0
		Hashtable<String, String> params = new Hashtable<String, String>();
		// A null level throws NullPointerException here.
		params.put("level", level.toString());
		sendEvent("0", params);
	}

	public void sendEventPayment(Double summa) { // 2
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Double.toString gives "9.99" for 9.99 but "1.0E7" for ten million.
		params.put("summa", summa.toString());
		sendEvent("2", params);
	}

}
