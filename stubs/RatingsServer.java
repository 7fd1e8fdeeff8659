// Stand-in for the game's ratings server (android/apiAndroid.php), for local runs and tests.
// Not the real server: votes live in memory only and are lost when it stops.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class RatingsServer {
	static final String PATH = "/android/apiAndroid.php";

	private final HttpServer server;
	// rule id -> (user -> rating); only first votes are kept
	private final Map<Integer, Map<String, Integer>> votes = new TreeMap<>();

	private RatingsServer(HttpServer server) {
		this.server = server;
	}

	/** Binds 127.0.0.1:port (0 picks any free port) and starts serving. */
	public static RatingsServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		RatingsServer rs = new RatingsServer(http);
		http.createContext("/", rs::handle);
		http.start();
		return rs;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Stops at once and frees the port. */
	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			if (!PATH.equals(ex.getRequestURI().getPath())) {
				send(ex, 404, "text/plain", "not found");
				return;
			}
			String json;
			try {
				json = answer(parseQuery(ex.getRequestURI().getRawQuery()));
			} catch (IllegalArgumentException e) {
				// also covers bad numbers and bad %-escapes
				send(ex, 400, "text/plain", "bad request: " + e.getMessage());
				return;
			}
			send(ex, 200, "application/json", json);
		}
	}

	// JSON answer for a query, or IllegalArgumentException for a bad one
	private String answer(Map<String, String> q) {
		if (!"generations".equals(q.get("app"))) {
			throw new IllegalArgumentException("unknown app");
		}
		String method = q.getOrDefault("method", "");
		if (method.equals("getRatings")) {
			return ratingsJson();
		}
		if (!method.equals("submit")) {
			throw new IllegalArgumentException("unknown method");
		}
		int rating = Integer.parseInt(q.getOrDefault("rating", "(missing rating)"));
		int id = Integer.parseInt(q.getOrDefault("id", "(missing id)"));
		String user = q.getOrDefault("user", "");
		if (user.isEmpty()) {
			throw new IllegalArgumentException("missing user");
		}
		return "{\"REPONSE\":\"" + (submit(id, user, rating) ? "TRUE" : "FALSE") + "\"}";
	}

	// Records the vote unless this user already voted on this rule
	private synchronized boolean submit(int id, String user, int rating) {
		return votes.computeIfAbsent(id, k -> new HashMap<>()).putIfAbsent(user, rating) == null;
	}

	// One object per rule voted on, by rule id
	private synchronized String ratingsJson() {
		StringBuilder sb = new StringBuilder("[");
		for (Map.Entry<Integer, Map<String, Integer>> e : votes.entrySet()) {
			long sum = e.getValue().values().stream().mapToLong(Integer::longValue).sum();
			int n = e.getValue().size();
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append("{\"NUMBER\":").append(n)
				.append(",\"RATING\":\"").append((double) sum / n)
				.append("\",\"ID_OBJECT\":").append(e.getKey()).append('}');
		}
		return sb.append(']').toString();
	}

	// Decodes name=value pairs; the first of a repeated name wins
	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			q.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18463;
		RatingsServer rs = start(port);
		System.out.println("RatingsServer listening on http://127.0.0.1:" + rs.port() + PATH);
	}
}
