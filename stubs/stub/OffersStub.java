/*
 * Stand-in for the offers server (di.php) that com.garsanex.offerwall talks to. Not part of the app.
 * It knows one app id with its secret and the offers and transactions it serves, checks each request's
 * hash the way the library makes it, and keeps the events it receives.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the offers server.
 */
public final class OffersStub extends StubServer {
	private final String appId;
	private final String secret;
	private final String json;
	private final List<String> events = new CopyOnWriteArrayList<>();
	private volatile Map<String, String> lastQuery;

	/**
	 * @param offers JSON array of the offers it serves
	 * @param transactions JSON array of the transactions it serves
	 */
	public OffersStub(String appId, String secret, String offers, String transactions) throws IOException {
		super();
		this.appId = appId;
		this.secret = secret;
		this.json = "{\"offer\":" + offers + ",\"money\":" + transactions + "}";
	}

	/**
	 * @return address of di.php, for key "ServerURL" in prefs "OfferWallPrefrences"
	 */
	public String getServerUrl() {
		return getAddress() + "/di.php?";
	}

	/**
	 * @return the "items" of each events request that it accepted
	 */
	public List<String> getEvents() {
		return events;
	}

	/**
	 * @return the parameters of the last request
	 */
	public Map<String, String> getLastQuery() {
		return lastQuery;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void handle(HttpExchange exchange, String path, Map<String, String> q) throws IOException {
		lastQuery = q;
		String expected = md5(String.join(":", appId, q.get("appVer"), q.get("country"), q.get("andID"), q.get("lang"),
				q.get("devName"), q.get("os"), q.get("devType"), q.get("flags"), secret, q.get("rand")));
		if (!"/di.php".equals(path) || !appId.equals(q.get("appId")) || !expected.equals(q.get("hash"))) {
			send(exchange, 403, "error=bad request");
		} else if ("offer".equals(q.get("action"))) {
			send(exchange, 200, "hash=" + md5(json + secret) + "&json=" + json);
		} else if ("events".equals(q.get("action"))) {
			events.add(q.get("items"));
			send(exchange, 200, "result=ok&hash=" + md5(q.get("items") + secret));
		} else {
			send(exchange, 400, "error=unknown action");
		}
	}
}
