/*
 * A plain stand-in for the Give server (the shopfront API and the card page) and for Facebook's
 * Graph, run on loopback for the tests and the start: not the real thing. It keeps users, codes,
 * tokens, cards and orders in memory and reads its catalog, reminder settings, friends and images
 * from stubs/data/.
 */
package se.lornedor.give.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GiveServer {

	private static final String PORT = "give.stubs.port";
	private static final String DATA = "stubs/data/";
	private static final List<String> HOSTS = Arrays.asList("api.shopfront.example",
			"api.cardapp.example", "graph.facebook.com");

	private static HttpServer server;
	private static int seq;
	private static final Random random = new Random();
	private static final Map<String, JSONObject> users = new HashMap<>(); // by phone
	private static final Map<String, String> codes = new HashMap<>(); // pending code -> phone
	private static final Map<String, String> lastCodes = new HashMap<>(); // phone -> last code sent
	private static final Map<String, JSONObject> tokens = new HashMap<>(); // token -> user
	private static final Map<String, JSONObject> tickets = new HashMap<>(); // card ticket id -> ticket
	private static final Map<String, List<JSONObject>> cards = new HashMap<>(); // user id -> cards
	private static final Map<String, List<JSONObject>> orders = new HashMap<>(); // user id -> orders, newest first

	/**
	 * Starts the server (once per class loader; the port is kept in a System property, so the
	 * newest server answers) and, once per JVM, routes https for the three hosts to it.
	 */
	public static synchronized void start() {
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", GiveServer::handle);
		// Started from a daemon thread, so its own thread is a daemon and never holds the JVM open.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
		if (System.getProperty(PORT + ".routed") == null) {
			System.setProperty(PORT + ".routed", "true");
			// Other hosts fail as with no network; http and other protocols keep the JDK's handlers.
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					if (!HOSTS.contains(u.getHost())) throw new UnknownHostException(u.getHost());
					return new URL("http", "127.0.0.1", Integer.getInteger(PORT),
							"/" + u.getHost() + u.getFile()).openConnection();
				}
			});
		}
	}

	/** Forgets users, codes, tokens, cards and orders. */
	public static synchronized void reset() {
		users.clear();
		codes.clear();
		lastCodes.clear();
		tokens.clear();
		tickets.clear();
		cards.clear();
		orders.clear();
	}

	/** The last verification code "sent by SMS" to this phone, or null. */
	public static synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	private static void handle(HttpExchange ex) throws IOException {
		Object reply;
		try {
			// The first path segment names the host that was asked.
			String[] path = ex.getRequestURI().getPath().split("/", 3);
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			reply = route(ex, path[1], "/" + (path.length > 2 ? path[2] : ""),
					params(ex.getRequestURI().getRawQuery()), body);
		} catch (Reply r) {
			reply = r;
		} catch (NoSuchFileException e) {
			reply = new Reply(404, message("Not found."));
		} catch (JSONException e) {
			reply = new Reply(400, message(e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, message(e.toString()));
		}
		int status = 200;
		if (reply instanceof Reply) {
			status = ((Reply) reply).status;
			reply = ((Reply) reply).body;
		}
		byte[] out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png"
				: reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static synchronized Object route(HttpExchange ex, String host, String path,
			Map<String, String> q, String body) throws Exception {
		String call = ex.getRequestMethod() + " " + path;
		if (host.equals("graph.facebook.com") && path.endsWith("/me/taggable_friends")) {
			if (q.getOrDefault("access_token", "").isEmpty())
				throw new Reply(400, obj("error", obj("message", "An active access token must be used.",
						"type", "OAuthException", "code", 190)));
			return obj("data", read("friends.json").getJSONArray("data"));
		}
		if (host.equals("api.cardapp.example") && path.startsWith("/v1/dibs/redirect/"))
			return cardPage(ex, path.substring(18), body);
		if (!host.equals("api.shopfront.example")) throw fail(404, "Not found.");
		if (call.startsWith("GET /v1/images/"))
			return Files.readAllBytes(Paths.get(DATA, "images", Paths.get(path.substring(11)).getFileName().toString()));

		JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
		String phone = in.optString("phone");
		switch (call) {
			case "POST /v1/register": {
				if (users.containsKey(phone)) throw fail(400, "This phone number is already registered.");
				JSONObject user = obj("id", id(), "country_code", in.optString("country_code"), "phone", phone,
						"profile", obj("name", in.optString("name")));
				users.put(phone, user);
				sendCode(phone);
				return user;
			}
			case "POST /v1/login":
			case "POST /v1/login/resend_code":
				if (!users.containsKey(phone)) throw fail(400, "No user has this phone number.");
				sendCode(phone);
				return call.endsWith("/login") ? users.get(phone) : new JSONObject();
			case "POST /v1/login/verify": {
				String verified = codes.remove(in.optString("code"));
				if (verified == null) throw fail(400, "Wrong verification code.");
				String token = UUID.randomUUID().toString();
				tokens.put(token, users.get(verified));
				return obj("user", users.get(verified), "access_token", token);
			}
		}

		String auth = ex.getRequestHeaders().getFirst("Authorization");
		JSONObject user = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
		if (user == null) throw fail(401, "Please log in again.");
		String uid = user.getString("id");
		List<JSONObject> myCards = mine(cards, uid), myOrders = mine(orders, uid);
		switch (call) {
			case "GET /v1/products":
				return obj("results", read("catalog.json").getJSONArray("products"));
			case "POST /v1/me/cards/initiate": {
				String ticket = id();
				tickets.put(ticket, obj("user", uid, "status", "PENDING"));
				return obj("id", ticket);
			}
			case "POST /v1/me/cards": {
				// The card is made from what the card page accepted for this user's ticket.
				JSONObject t = tickets.get(in.optString("ticket"));
				if (t == null || !t.getString("user").equals(uid) || !t.getString("status").equals("ACCEPTED"))
					throw fail(400, "The card was not accepted.");
				tickets.remove(in.optString("ticket"));
				String now = now();
				JSONObject card = obj("id", id(), "card_type", t.getString("type"), "createdAt", now,
						"expiration_date", t.optString("expMonth") + "/" + t.optString("expYear"),
						"masked_number", t.getString("masked"), "obj_type", "card", "user", uid,
						"vault", "dibs", "updatedAt", now);
				myCards.add(card);
				return card;
			}
			case "GET /v1/me/cards":
				return obj("count", myCards.size(), "results", new JSONArray(myCards));
			case "POST /v1/purchase":
				return purchase(in, myCards, myOrders);
			case "GET /v1/me/orders":
				return page(myOrders, q);
			case "GET /v1/notifications/ios/parameters": {
				JSONObject settings = read("settings.json");
				settings.remove("comment");
				return settings;
			}
		}
		String id = path.substring(path.lastIndexOf('/') + 1);
		if (call.startsWith("GET /v1/products/")) return found(find(products(), id), "No such product.");
		if (call.startsWith("GET /v1/me/orders/")) return found(find(myOrders, id), "No such order.");
		if (call.startsWith("DELETE /v1/me/cards/")) {
			myCards.remove(found(find(myCards, id), "No such card."));
			return new JSONObject();
		}
		throw fail(404, "Not found.");
	}

	private static JSONObject purchase(JSONObject in, List<JSONObject> myCards, List<JSONObject> myOrders)
			throws JSONException {
		JSONObject product = find(products(), in.optString("product"));
		if (product == null) throw fail(400, "Choose a gift.");
		JSONObject option = find(list(product.getJSONArray("options")), in.optString("option"));
		if (option == null) throw fail(400, "Choose an option of the gift.");
		JSONObject price = option.getJSONArray("pricing").getJSONObject(0);
		if (price.getInt("amount") > 0 && find(myCards, in.optString("card")) == null)
			throw fail(400, "Choose a card.");
		String id = id();
		JSONObject order = obj("id", id, "number", String.valueOf(100000 + Integer.parseInt(id)),
				"status", "sent", "createdAt", now(), "amount", price.getInt("amount"),
				"currency", price.optString("currency"), "option", option);
		for (String key : new String[]{"phone", "delivery_name", "delivery_address", "delivery_zipcode",
				"delivery_city", "instructions_delivered_via", "fb_id"})
			order.put(key, in.optString(key));
		if (!in.optString("personal_message").isEmpty())
			order.put("personal_message", in.optString("personal_message"));
		myOrders.add(0, order);
		return order;
	}

	/** Ten orders, older than "before", else the newest. */
	private static JSONObject page(List<JSONObject> all, Map<String, String> q) throws JSONException {
		int from = all.indexOf(find(all, q.get("before"))) + 1;
		int to = Math.min(all.size(), from + 10);
		List<JSONObject> page = all.subList(from, to);
		String before = to < all.size() && !page.isEmpty() ? page.get(page.size() - 1).getString("id") : "";
		String after = from > 0 && !page.isEmpty() ? page.get(0).getString("id") : "";
		return obj("count", all.size(), "results", new JSONArray(page),
				"after", after, "prev", after.isEmpty() ? "" : "after=" + after,
				"before", before, "next", before.isEmpty() ? "" : "before=" + before);
	}

	/** The card page: a form for the ticket, whose post redirects back to the app. */
	private static Object cardPage(HttpExchange ex, String ticket, String body) throws JSONException {
		JSONObject t = tickets.get(ticket);
		if (t == null) throw new Reply(400, html("Unknown card registration."));
		if (ex.getRequestMethod().equals("GET"))
			return html("<form method=\"post\" action=\"https://api.cardapp.example/v1/dibs/redirect/" + ticket + "\">"
					+ "<p><label>Card number <input name=\"card_number\" inputmode=\"numeric\"></label></p>"
					+ "<p><label>Expiry month <input name=\"exp_month\" size=\"2\"></label>"
					+ " <label>year <input name=\"exp_year\" size=\"2\"></label></p>"
					+ "<p><button type=\"submit\">Add card</button></p></form>");
		Map<String, String> form = params(body);
		String number = form.getOrDefault("card_number", "").replaceAll("[ -]", "");
		if (!luhn(number)) throw new Reply(400, html("The card number is not valid."));
		String type = number.startsWith("4") ? "VISA" : number.matches("5[1-5].*") ? "MASTERCARD" : null;
		if (type == null) throw new Reply(400, html("Only VISA and MasterCard are accepted."));
		String masked = number.substring(0, 6) + "X".repeat(number.length() - 10) + number.substring(number.length() - 4);
		String month = form.getOrDefault("exp_month", ""), year = form.getOrDefault("exp_year", "");
		t.put("status", "ACCEPTED").put("type", type).put("masked", masked).put("expMonth", month).put("expYear", year);
		ex.getResponseHeaders().set("Location", "give://cards?ticket=" + ticket + "&ticketStatus=ACCEPTED"
				+ "&cardNumberMasked=" + masked + "&cardTypeName=" + type
				+ "&expMonth=" + URLEncoder.encode(month, UTF_8) + "&expYear=" + URLEncoder.encode(year, UTF_8));
		return new Reply(302, html("The card is accepted."));
	}

	private static boolean luhn(String number) {
		if (!number.matches("\\d{12,19}")) return false;
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
		}
		return sum % 10 == 0;
	}

	/** The stand-in's SMS: prints the new code and keeps it; the phone's earlier code is void. */
	private static void sendCode(String phone) {
		String code;
		do {
			code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
		} while (codes.containsKey(code));
		codes.remove(lastCodes.put(phone, code), phone);
		codes.put(code, phone);
		System.out.println("Give stand-in SMS to " + phone + ": your code is " + code);
	}

	private static String id() {
		return String.valueOf(++seq);
	}

	private static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	private static List<JSONObject> mine(Map<String, List<JSONObject>> byUser, String uid) {
		return byUser.computeIfAbsent(uid, k -> new ArrayList<>());
	}

	private static List<JSONObject> products() throws JSONException {
		return list(read("catalog.json").getJSONArray("products"));
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
		return list;
	}

	private static JSONObject find(List<JSONObject> list, String id) {
		for (JSONObject o : list) if (o.optString("id").equals(id)) return o;
		return null;
	}

	private static JSONObject found(JSONObject o, String message) {
		if (o == null) throw fail(404, message);
		return o;
	}

	private static JSONObject read(String name) throws JSONException {
		try {
			return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA, name)), UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) for (String p : s.split("&")) {
			String[] kv = p.split("=", 2);
			m.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		return m;
	}

	private static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	private static JSONObject message(String message) {
		return new JSONObject(Collections.singletonMap("message", message));
	}

	private static String html(String body) {
		return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>Give card</title></head><body>" + body + "</body></html>";
	}

	private static Reply fail(int status, String message) {
		return new Reply(status, message(message));
	}

	/** A reply other than 200: thrown for errors, returned for the card page's redirect. */
	private static class Reply extends RuntimeException {
		final int status;
		final Object body;

		Reply(int status, Object body) {
			super(null, null, false, false);
			this.status = status;
			this.body = body;
		}
	}
}
