/*
 * Stand-in for the site that FzService logs in to and FzView shows. Not part of the app.
 * /login?device=ID answers 200 with Set-Cookie: fzsession=... (one session a device while it runs),
 * 403 for an empty device; any other path answers a plain page.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the site.
 */
public final class SiteStub extends StubServer {
	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	public SiteStub() throws IOException {
		super();
	}

	/**
	 * @return the session of the device, or null when it has not logged in
	 */
	public String getSession(String device) {
		return sessions.get(device);
	}

	@Override
	protected void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		if (!"/login".equals(path)) {
			send(exchange, 200, "<html><body>" + path + "</body></html>");
			return;
		}
		String device = query.getOrDefault("device", "");
		if (device.isEmpty()) {
			send(exchange, 403, "no device");
			return;
		}
		String session = sessions.computeIfAbsent(device, d -> UUID.randomUUID().toString());
		exchange.getResponseHeaders().add("Set-Cookie", "fzsession=" + session + "; Path=/");
		send(exchange, 200, "logged in");
	}
}
