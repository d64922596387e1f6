/*
 * Queues numbered app events as a JSON array stored in shared preferences under "EventsList" and
 * posts the whole array to the server on a new thread after each AddEvent and once from a timer.
 * The events array is static, so every instance shares it. A reply containing "hash" counts as
 * success, and the stored list is cleared only if it still equals what was sent.
 */
package com.garsanex.offerwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Event {

	private static JSONArray events = new JSONArray();
	private Timer timer = null;

	private Context context;

	/**
	 * Restores the shared queue from stored JSON text; malformed text throws JSONException before
	 * the timer is created.
	 */
	public Event(Context _context, String storedEvents) throws JSONException {
		context = _context;
		events = new JSONArray(storedEvents);
		if(timer == null){
			timer = new Timer();
			// First run 15 s after construction with a 10-minute period, but the task cancels
			// itself after its first run.
			timer.schedule(new SendEventTimerTask(), 15000, 10 * 60000);
		}
	}

	/**
	 * Keeps whatever the shared queue holds; AddEvent reloads it from preferences on each call.
	 */
	public Event(Context _context, String appID, String secretKey, String guid) {
		context = _context;
		if(timer == null){
			timer = new Timer();
			timer.schedule(new SendEventTimerTask(), 15000, 10 * 60000);
		}
	}

	private class SendEventTimerTask extends TimerTask {

		@Override
		public void run() {
			try {
				sendEvents(events);
			} catch (JSONException e) { }

			this.cancel();
		}

	}

	private void sendEvents(final JSONArray ev) throws JSONException {
		if (ev != null && !ev.equals("")) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						String eventURLParams = RequestParams.getURLParams();
						// The full JSON array is URL-encoded and added to the common request
						// parameters with action=events.
						eventURLParams += "&action=events&items=" + Uri.encode(ev.toString());
						Log.i("OFFER", "URLParams: " + eventURLParams);
						String res = URLConnect.connectToURLGet(RequestParams.serverURL, eventURLParams, 15000, 30000);

						if (res != null) {
							if (res.contains("hash")) { // response ok
								SharedPreferences s = context.getSharedPreferences("OfferWallEvents", Context.MODE_PRIVATE);
								// events added since this send are stored with the sent ones and go with the next send
								if (ev.toString().equals(s.getString("EventsList", ""))) {
									SharedPreferences.Editor prefEditor = s.edit();
									prefEditor.clear();
									prefEditor.commit();
								}
							}
						}
					}
					catch (Exception e) {
						Log.e("OFFEREvents", "Sending events failed");
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Reloads the array from preferences before appending so the shared array matches storage.
	 * eventId is put first, so a param named "eventId" overwrites it; id "0" with level "5" stores
	 * {"eventId":"0","level":"5"}.
	 */
	public void AddEvent(String id, Hashtable<String, String>params) throws JSONException { 
		JSONObject data = new JSONObject();

		SharedPreferences settings = context.getSharedPreferences("OfferWallEvents", Context.MODE_PRIVATE);
		String arrayStr = settings.getString("EventsList", "");

		if (arrayStr.equals("")) {
			events = new JSONArray();
		} else {
			events = new JSONArray(arrayStr);
		}

		data.put("eventId", id);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				data.put(entry.getKey(), entry.getValue());
			}
		}

		events.put(data);

		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("EventsList", events.toString());
		// commit writes synchronously, so the send thread compares its reply against this stored
		// list.
		prefEditor.commit();

		try {
			sendEvents(events);
		} catch(JSONException e) { }
	}

}
