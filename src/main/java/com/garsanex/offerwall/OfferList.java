/*
 * Fetches the offer wall on a background thread and reports through a static OfferListNotifier.
 * The reply has the form hash=...&json=...; getQueryMap splits it, and buildResponse checks that
 * Hash.MD5 of the JSON text plus the secret key equals the hash, then parses the "offer" and
 * "money" arrays into OfferObj and TransactionObj lists. Both the notifier and the URL parameters
 * are static, so calls on different instances share them.
 */
package com.garsanex.offerwall;

import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class OfferList {

	public static String offerURLParams;
	private static OfferListNotifier offerListNotifier;
	private ArrayList<OfferObj> offerObjList;
	private ArrayList<TransactionObj> transactionObjList;

	// notifies the listener about the result; returns true once the response has been handled
	private boolean buildResponse(String response, String secretKey) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Lists are replaced, not cleared, so lists already passed to the notifier are left
		// untouched by a later response.
		offerObjList = new ArrayList<OfferObj>();
		transactionObjList = new ArrayList<TransactionObj>();

		boolean isParsed = false;

		Map<String, String> parameters = getQueryMap(response);
		if (parameters != null) {
			String hash = parameters.get("hash");
			String json = parameters.get("on");

			if (hash.equals("") || json.equals("")) {
				isParsed = false;
			} else if (!hash.equals(Hash.MD5(json + secretKey))) {
				Log.e("HASH_SERV", hash);
				Log.e("HASH_PHONE", Hash.MD5(json + secretKey));
				isParsed = false;
			} else {
				try {
					JSONObject mainObject = new JSONObject(json);
					JSONArray offerArray = mainObject.getJSONArray("offer");
					JSONArray moneyArray = mainObject.getJSONArray("money");

					Log.v("OFFER", "Offers count: " + offerArray.length());

					for (int i = 0; i < offerArray.length(); i++) {
						OfferObj object = new OfferObj();
						try {
							// These three are optional, but one try covers them all: if terms is
							// missing, windowTitle and buttonText stay unset too.
							object.terms = offerArray.getJSONObject(i).getString("terms").replaceAll("&amp;", "&");
							object.windowTitle = offerArray.getJSONObject(i).getString("windowTitle").replaceAll("&amp;", "&");
							object.buttonText = offerArray.getJSONObject(i).getString("buttonText").replaceAll("&amp;", "&");
						} catch (Exception e) { }

						// Required fields: a missing one throws, the whole parse fails and failure
						// is reported. "&amp;" is turned back into "&".
						object.cost = offerArray.getJSONObject(i).getString("cost").replaceAll("&amp;", "&");
						object.name = offerArray.getJSONObject(i).getString("name").replaceAll("&amp;", "&");
						object.appURL = offerArray.getJSONObject(i).getString("appURL");
						object.iconURL = offerArray.getJSONObject(i).getString("iconURL");
						object.description = offerArray.getJSONObject(i).getString("description").replaceAll("&amp;", "&");

						try {
							// Accepts a JSON number or a numeric string, e.g. 5 or "5"; a
							// non-numeric string throws and fails the whole parse.
							object.amount = offerArray.getJSONObject(i).getInt("amount");
						} catch (Exception e) {
							object.amount = Integer.parseInt(offerArray.getJSONObject(i).getString("amount"));
						}

						try {
							object.maxTimesToDisplay = offerArray.getJSONObject(i).getInt("maxTimesToDisplay");
						} catch (Exception e) {
							object.maxTimesToDisplay = Integer.parseInt(offerArray.getJSONObject(i).getString("maxTimesToDisplay"));
						}

						object.maxTimesToDisplay = offerArray.getJSONObject(i).getInt("maxTimesToDisplay");

						offerObjList.add(object);
					}

					Log.v("OFFER", "Transactions count: " + moneyArray.length());

					for (int i = 0; i < moneyArray.length(); i++) {
						TransactionObj object = new TransactionObj();

						object.transactionId = moneyArray.getJSONObject(i).getString("transactionId");
						object.gameId = moneyArray.getJSONObject(i).getString("gameId");

						try {
							object.money = moneyArray.getJSONObject(i).getInt("money");
						} catch (Exception e) {
							object.money = Integer.parseInt(moneyArray.getJSONObject(i).getString("money"));
						}

						transactionObjList.add(object);
					}

					// Set only after both arrays parse completely; any earlier exception reports
					// failure instead of partial lists.
					isParsed = true;
				} catch (Exception e) {
					isParsed = false;
				}
			}
		}

		if (isParsed) {
			offerListNotifier.getOfferListResponse(offerObjList, transactionObjList);
		} else {
			offerListNotifier.getOfferListResponseFailed("Bad response from server");
		}
		// Always true, so the caller's own failure message is sent only when the request returns
		// null or this method throws.
		return true;
	}

	/**
	 * Example: hash=ab12&json={"a":1} splits on "&js" into "hash=ab12" and "on={"a":1}"; the hash
	 * is taken after "=", and substring(3) drops "on=" so any "=" inside the JSON is kept. Returns
	 * null unless there are exactly two parts named hash and on.
	 */
	private static Map<String, String> getQueryMap(String query) {
		String[] params = query.split("&js");
		if (params.length != 2) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();

		String name = params[0].split("=")[0];

		if (!name.equals("hash")) {
			return null;
		} else {
			String value = params[0].split("=")[1];
			map.put(name, value);
		}

		name = params[1].split("=")[0];
		if (!name.equals("on")) {
			return null;
		} else {
			String value = params[1].substring(3);
			map.put(name, value);
		}

		return map;
	}

	/**
	 * Adds action=offer and each extra entry as param[key]=value; only values are URL-encoded, and
	 * Hashtable order is unspecified.
	 */
	public void getOfferList(OfferListNotifier _offerListNotifier, Hashtable<String, String>params, final String secretKey) {
		offerListNotifier = _offerListNotifier;
		offerURLParams = RequestParams.getURLParams();

		offerURLParams += "&action=offer";

		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				offerURLParams += "&param[" + entry.getKey() + "]=" + Uri.encode(entry.getValue());
			}
		}

		Log.i("OFFER", "URLParams: " + offerURLParams);

		// The request and parsing run on a new thread, so notifier callbacks arrive on that
		// thread, not the caller's.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				boolean isHandled = false;
				String res = URLConnect.connectToURLGet(RequestParams.serverURL, offerURLParams, 15000, 30000);

				if (res != null) {
					try {
						isHandled = buildResponse(res, secretKey);
					} catch (Exception e) {
						isHandled = false;
					}
				}

				if (!isHandled) {
					offerListNotifier.getOfferListResponseFailed("Error retrieving offers list from the server.");
				}
			}
		});
		thread.start();
	}

}
