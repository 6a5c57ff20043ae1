/*
 * Runs the app's cloud inside the test process: a loopback HttpServer on a free port whose whole
 * state lives in this object's maps, so nothing outlives stop() or reaches a hosted service.
 */
package com.ixlalor.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's cloud. An in-memory HTTP server on 127.0.0.1 that keeps users, friends,
 * friend invitations, messages, hourly steps, the users' totals and awards, phone-book e-mails and
 * the awards catalog, and answers from what it was sent. The caller is named by the X-Account
 * header; the host the app meant is ignored, only the path routes.
 */
public final class CloudServer {

	/** A status and a JSON object body; errors are {"error": "..."}. */
	public static final class Response {
		public final int status;
		public final JSONObject body;

		public Response(int status, JSONObject body) {
			this.status = status;
			this.body = body;
		}
	}

	/** Ends a request early with a status and an error message. */
	private static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A leaderboard: its users' steps, and their ids best first (most steps, ties by id). */
	private static final class Board {
		final Map<String, Long> steps = new HashMap<>();
		final List<String> ids = new ArrayList<>();

		Board sorted() {
			ids.addAll(steps.keySet());
			ids.sort((a, b) -> {
				int c = Long.compare(steps.get(b), steps.get(a));
				return c != 0 ? c : compareIds(a, b);
			});
			return this;
		}

		/** The user's zero-based rank; -1 when not on the board. */
		int rank(String id) {
			return ids.indexOf(id);
		}
	}

	private static final DateTimeFormatter DATE =
			DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

	private final HttpServer server;
	private final ExecutorService executor;

	private final Map<String, String> idsByAccount = new HashMap<>();
	private final Map<String, JSONObject> usersById = new LinkedHashMap<>();
	private final Map<String, Set<String>> friends = new HashMap<>();
	/** Pending invitations, each as "sender recipient". */
	private final Set<String> invitations = new HashSet<>();
	private final Map<String, List<JSONObject>> messages = new HashMap<>();
	/** Each uploader's steps by hour index (hours since the epoch). */
	private final Map<String, Map<Long, Long>> hourlySteps = new HashMap<>();
	/** totals.totalsteps from each user's last /user/update. */
	private final Map<String, Long> totalSteps = new HashMap<>();
	/** userAwards from each user's last /user/update. */
	private final Map<String, JSONArray> userAwards = new HashMap<>();
	/** Each user's phone-book e-mails (as compared, see email()), from POST /friend/phonebook. */
	private final Map<String, Set<String>> phonebooks = new HashMap<>();
	/** Invitations by e-mail to accounts with no user yet: the e-mail and its senders. */
	private final Map<String, Set<String>> emailInvitations = new HashMap<>();
	/** Accounts whose session has expired. */
	private final Set<String> expired = new HashSet<>();
	private JSONArray awards = new JSONArray();
	private int messageCount;

	private CloudServer(HttpServer server, ExecutorService executor) {
		this.server = server;
		this.executor = executor;
	}

	/** Binds 127.0.0.1 on a free port and starts serving. */
	public static CloudServer start() {
		try {
			HttpServer server = HttpServer.create(
					new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
				Thread thread = new Thread(r, "CloudServer");
				thread.setDaemon(true);
				return thread;
			});
			CloudServer cloud = new CloudServer(server, executor);
			server.createContext("/", cloud::exchange);
			server.setExecutor(executor);
			server.start();
			return cloud;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The server's base address, "http://127.0.0.1:PORT". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Replaces the awards catalog served by GET /awards. */
	public synchronized void setAwards(JSONArray awards) {
		this.awards = awards;
	}

	/** From now on every request of the account answers 401 "session expired". */
	public synchronized void expire(String account) {
		expired.add(account);
	}

	/** Answers one request; the HTTP layer only reads the request and writes the answer. */
	public synchronized Response handle(String account, String method, String path, String query,
			JSONObject body) {
		try {
			if (account == null || account.isEmpty()) {
				throw new Failure(401, "no account");
			}
			if (expired.contains(account)) {
				throw new Failure(401, "session expired");
			}
			String me = user(account);
			return new Response(200, route(me, method, path, params(query),
					body == null ? new JSONObject() : body));
		} catch (Failure e) {
			return error(e.status, e.getMessage());
		} catch (JSONException e) {
			return error(500, e.getMessage());
		}
	}

	private JSONObject route(String me, String method, String path, Map<String, String> params,
			JSONObject body) throws Failure, JSONException {
		switch (method + " " + path) {
		case "GET /friend/listids":
			return new JSONObject().put("friendIds", new JSONArray(friendsOf(me)));
		case "GET /user/list":
			return new JSONObject().put("users", search(me, params));
		case "GET /user/profile":
			return record(usersById.get(me), me, leaderboards());
		case "POST /user/update": {
			Long total = null;
			if (!body.isNull("totals")) {
				JSONObject totals = body.optJSONObject("totals");
				if (totals == null) {
					throw new Failure(400, "bad totals");
				}
				total = totals.isNull("totalsteps") ? null : number(totals, "totalsteps");
			}
			JSONArray awarded = null;
			if (!body.isNull("userAwards")) {
				awarded = body.optJSONArray("userAwards");
				if (awarded == null) {
					throw new Failure(400, "bad userAwards");
				}
			}
			if (total != null) {
				totalSteps.put(me, total);
			}
			if (awarded != null) {
				userAwards.put(me, new JSONArray(awarded.toString()));
			}
			return new JSONObject();
		}
		case "POST /steps/hourly": {
			JSONObject hours = body.optJSONObject("hours");
			if (hours == null) {
				throw new Failure(400, "missing hours");
			}
			Map<Long, Long> added = new HashMap<>(); // all checked before any is stored
			for (Iterator<String> keys = hours.keys(); keys.hasNext();) {
				String key = keys.next();
				try {
					added.merge(Long.parseLong(key), hours.getLong(key), Long::sum);
				} catch (NumberFormatException | JSONException e) {
					throw new Failure(400, "bad hour " + key);
				}
			}
			for (Map.Entry<Long, Long> hour : added.entrySet()) {
				hourlySteps.computeIfAbsent(me, k -> new HashMap<>())
						.merge(hour.getKey(), hour.getValue(), Long::sum);
			}
			return new JSONObject();
		}
		case "GET /leaderboards": {
			// Each entry is the user's record, so the app can show the user's details from it.
			JSONObject result = new JSONObject();
			Map<String, Board> boards = leaderboards();
			for (Map.Entry<String, Board> board : boards.entrySet()) {
				JSONArray entries = new JSONArray();
				for (String id : board.getValue().ids) {
					JSONObject entry = record(usersById.get(id), me, boards)
							.put("steps", board.getValue().steps.get(id))
							.put("rank", entries.length());
					entries.put(id.equals(me) ? entry.put("me", true) : entry);
				}
				result.put(board.getKey(), entries);
			}
			return result;
		}
		case "GET /friend/recommendations":
			return new JSONObject().put("users", recommendations(me));
		case "POST /friend/invite": {
			String recipient = userId(body, "recipient");
			if (friendsOf(me).contains(recipient)) {
				throw new Failure(409, "already friends");
			}
			invite(me, recipient);
			return new JSONObject();
		}
		case "POST /friend/phonebook": {
			Set<String> book = phonebooks.computeIfAbsent(me, k -> new LinkedHashSet<>());
			for (String email : emails(body)) {
				book.add(email);
			}
			return new JSONObject();
		}
		case "POST /friend/inviteemails": {
			// Accounts with a user are invited now (not the caller, not friends); the others when
			// their account makes its first request.
			Set<String> invited = new LinkedHashSet<>();
			for (String email : emails(body)) {
				String recipient = userOfEmail(email);
				if (recipient == null) {
					emailInvitations.computeIfAbsent(email, k -> new LinkedHashSet<>()).add(me);
				} else if (!recipient.equals(me) && !friendsOf(me).contains(recipient)
						&& invited.add(recipient)) {
					invite(me, recipient);
				}
			}
			return new JSONObject().put("invited", invited.size());
		}
		case "POST /friend/accept":
		case "POST /friend/reject": {
			String sender = field(body, "sender");
			if (!invitations.remove(sender + " " + me)) {
				throw new Failure(404, "no invitation");
			}
			if (path.endsWith("accept")) {
				friendsOf(me).add(sender);
				friendsOf(sender).add(me);
			}
			return new JSONObject();
		}
		case "POST /friend/delete": {
			String friend = field(body, "id");
			if (!friendsOf(me).remove(friend)) {
				throw new Failure(404, "not friends");
			}
			friendsOf(friend).remove(me);
			return new JSONObject();
		}
		case "POST /messages/send": {
			String recipient = userId(body, "recipient");
			deliver(me, recipient, field(body, "category"), field(body, "image"));
			return new JSONObject();
		}
		case "GET /messages":
			return new JSONObject().put("messages", copy(messagesOf(me)));
		case "POST /messages/delete": {
			JSONArray ids = body.optJSONArray("messages");
			if (ids == null) {
				throw new Failure(400, "missing messages");
			}
			Set<String> gone = new HashSet<>();
			for (int i = 0; i < ids.length(); i++) {
				gone.add(ids.optString(i));
			}
			messagesOf(me).removeIf(m -> gone.contains(m.optString("id")));
			return new JSONObject();
		}
		case "GET /awards":
			return new JSONObject().put("awards", new JSONArray(awards.toString()));
		default:
			if (method.equals("GET") && path.startsWith("/user/")) {
				JSONObject user = usersById.get(path.substring("/user/".length()));
				if (user == null) {
					throw new Failure(404, "unknown user");
				}
				return record(user, me, leaderboards());
			}
			throw new Failure(404, "not found: " + method + " " + path);
		}
	}

	/** Returns the account's user id, creating the user on its first request. */
	private String user(String account) throws JSONException {
		String now = DATE.format(Instant.now());
		String id = idsByAccount.get(account);
		if (id == null) {
			id = "u" + (usersById.size() + 1);
			int at = account.indexOf('@');
			usersById.put(id, new JSONObject()
					.put("id", id)
					.put("nick", at < 0 ? account : account.substring(0, at))
					.put("firstSeen", now));
			idsByAccount.put(account, id);
			Set<String> senders = emailInvitations.remove(email(account));
			if (senders != null) {
				for (String sender : senders) {
					invite(sender, id);
				}
			}
		}
		usersById.get(id).put("lastSeen", now);
		return id;
	}

	/** Users whose nick starts with q (any case), the caller excluded, at most count. */
	private JSONArray search(String me, Map<String, String> params) throws Failure, JSONException {
		String q = params.getOrDefault("q", "").toLowerCase();
		int count;
		try {
			count = Integer.parseInt(params.getOrDefault("count", "25"));
		} catch (NumberFormatException e) {
			throw new Failure(400, "bad count");
		}
		Map<String, Board> boards = leaderboards();
		JSONArray found = new JSONArray();
		for (JSONObject user : usersById.values()) {
			if (found.length() >= count) {
				break;
			}
			if (!user.getString("id").equals(me) && user.getString("nick").toLowerCase().startsWith(q)) {
				found.put(record(user, me, boards));
			}
		}
		return found;
	}

	/**
	 * A user's record as served: its stored fields (id, nick, firstSeen, lastSeen), "totals"
	 * (totalsteps from its last /user/update, else the sum of its hours), "ranks" (per board: the
	 * user's rank, the caller's, the board's size) and "userAwards" when it sent any.
	 */
	private JSONObject record(JSONObject user, String me, Map<String, Board> boards)
			throws JSONException {
		String id = user.getString("id");
		JSONObject record = new JSONObject(user.toString());
		Long total = totalSteps.get(id);
		record.put("totals", new JSONObject().put("totalsteps",
				total != null ? total : boards.get("totalsteps").steps.getOrDefault(id, 0L)));
		JSONObject ranks = new JSONObject();
		for (Map.Entry<String, Board> board : boards.entrySet()) {
			Board b = board.getValue();
			ranks.put(board.getKey(), new JSONArray().put(b.rank(id)).put(b.rank(me)).put(b.ids.size()));
		}
		record.put("ranks", ranks);
		if (userAwards.containsKey(id)) {
			record.put("userAwards", new JSONArray(userAwards.get(id).toString()));
		}
		return record;
	}

	/**
	 * The leaderboards over every user with uploaded hours: "totalsteps" sums all their hours,
	 * "sevendaysteps" those whose index is at least the current hour index minus 7 * 24.
	 */
	private Map<String, Board> leaderboards() {
		long since = Instant.now().getEpochSecond() / 3600 - 7 * 24;
		Board total = new Board();
		Board sevenDays = new Board();
		for (Map.Entry<String, Map<Long, Long>> user : hourlySteps.entrySet()) {
			long all = 0;
			long recent = 0;
			for (Map.Entry<Long, Long> hour : user.getValue().entrySet()) {
				all += hour.getValue();
				recent += hour.getKey() >= since ? hour.getValue() : 0;
			}
			total.steps.put(user.getKey(), all);
			sevenDays.steps.put(user.getKey(), recent);
		}
		Map<String, Board> boards = new LinkedHashMap<>();
		boards.put("totalsteps", total.sorted());
		boards.put("sevendaysteps", sevenDays.sorted());
		return boards;
	}

	/**
	 * Users to suggest to the caller: friends of its friends, each once, most common friends first
	 * (ties by id), then the users whose account is among the caller's phone-book e-mails (by id),
	 * leaving out the caller, its friends and anyone with a pending invitation either way.
	 */
	private JSONArray recommendations(String me) throws JSONException {
		Map<String, Integer> common = new HashMap<>();
		for (String friend : friendsOf(me)) {
			for (String other : friendsOf(friend)) {
				common.merge(other, 1, Integer::sum);
			}
		}
		List<String> byCommon = new ArrayList<>(common.keySet());
		byCommon.sort((a, b) -> {
			int c = Integer.compare(common.get(b), common.get(a));
			return c != 0 ? c : compareIds(a, b);
		});
		Set<String> candidates = new LinkedHashSet<>(byCommon);
		// Phone-book matches join the candidates here (the set keeps each user once; the filter
		// below applies to them too).
		List<String> matches = new ArrayList<>();
		for (String email : phonebooks.getOrDefault(me, new HashSet<>())) {
			String id = userOfEmail(email);
			if (id != null) {
				matches.add(id);
			}
		}
		matches.sort(CloudServer::compareIds);
		candidates.addAll(matches);
		candidates.removeIf(id -> id.equals(me) || friendsOf(me).contains(id)
				|| invitations.contains(me + " " + id) || invitations.contains(id + " " + me));
		Map<String, Board> boards = leaderboards();
		JSONArray users = new JSONArray();
		for (String id : candidates) {
			users.put(record(usersById.get(id), me, boards));
		}
		return users;
	}

	/** A pending invitation from sender to recipient, and its friendRequest message. */
	private void invite(String sender, String recipient) throws JSONException {
		invitations.add(sender + " " + recipient);
		deliver(sender, recipient, "friendRequest", null);
	}

	/** Adds a message to the recipient's, stamped with a new id, its sender and the date. */
	private void deliver(String sender, String recipient, String category, String image)
			throws JSONException {
		JSONObject message = new JSONObject()
				.put("id", "m" + (++messageCount))
				.put("category", category)
				.put("image", image) // a null image adds no field
				.put("senderId", sender)
				.put("senderNick", usersById.get(sender).getString("nick"))
				.put("date", DATE.format(Instant.now()));
		messagesOf(recipient).add(message);
	}

	private Set<String> friendsOf(String id) {
		return friends.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}

	private List<JSONObject> messagesOf(String id) {
		return messages.computeIfAbsent(id, k -> new ArrayList<>());
	}

	/** A required string field of the body; 400 when missing. */
	private static String field(JSONObject body, String name) throws Failure {
		if (body.isNull(name)) {
			throw new Failure(400, "missing " + name);
		}
		return body.optString(name);
	}

	/** A whole-number field; 400 when it is not one. */
	private static long number(JSONObject object, String name) throws Failure {
		try {
			return object.getLong(name);
		} catch (JSONException e) {
			throw new Failure(400, "bad " + name);
		}
	}

	/** The body's "emails" as compared (see email()), each once, no blanks; 400 when missing. */
	private static Set<String> emails(JSONObject body) throws Failure {
		JSONArray emails = body.optJSONArray("emails");
		if (emails == null) {
			throw new Failure(400, "missing emails");
		}
		Set<String> set = new LinkedHashSet<>();
		for (int i = 0; i < emails.length(); i++) {
			String email = email(emails.optString(i));
			if (!email.isEmpty()) {
				set.add(email);
			}
		}
		return set;
	}

	/** An e-mail as compared: trimmed, in lower case. */
	private static String email(String text) {
		return text.trim().toLowerCase(Locale.ROOT);
	}

	/** The user whose account is the e-mail (any case); null when that account has no user yet. */
	private String userOfEmail(String email) {
		for (Map.Entry<String, String> account : idsByAccount.entrySet()) {
			if (email(account.getKey()).equals(email)) {
				return account.getValue();
			}
		}
		return null;
	}

	/** Orders user ids ("u" and a number) by their number. */
	private static int compareIds(String a, String b) {
		return a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b);
	}

	/** A required field naming a known user; 404 when the user is unknown. */
	private String userId(JSONObject body, String name) throws Failure {
		String id = field(body, name);
		if (!usersById.containsKey(id)) {
			throw new Failure(404, "unknown " + name);
		}
		return id;
	}

	private static JSONArray copy(List<JSONObject> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject o : list) {
			array.put(new JSONObject(o.toString()));
		}
		return array;
	}

	private static Response error(int status, String message) {
		try {
			return new Response(status, new JSONObject().put("error", String.valueOf(message)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decodes a form-encoded query string (UTF-8); null gives no parameters. */
	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		if (query == null) {
			return params;
		}
		try {
			for (String pair : query.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// A malformed pair ends the parse; what was read so far is kept.
		}
		return params;
	}

	/** The HTTP layer: reads the request, calls handle() and writes the JSON answer. */
	private void exchange(HttpExchange exchange) throws IOException {
		try {
			JSONObject body;
			try {
				String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
			} catch (JSONException e) {
				body = new JSONObject();
			}
			Response response = handle(exchange.getRequestHeaders().getFirst("X-Account"),
					exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					exchange.getRequestURI().getRawQuery(), body);
			byte[] bytes = response.body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(response.status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} finally {
			exchange.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
