/*
 * Stands in for the servers the app talks to, which can't be had here:
 * - the app's own web service (every gateway's getBaseUri() host; routed on the method's file
 *   name, so each base's path prefix is kept as the gateways send it) and the app_url host of the
 *   radar frames (/images/sickmap/low/...);
 * - the Parse server's REST queries on class Coupon (POST .../classes/Coupon with _method GET, or
 *   a plain GET), as parse-android sends them;
 * - Twitter's OAuth 1 sign-in (oauth/request_token, oauth/authorize, oauth/access_token) and
 *   statuses/update.json, as signpost and twitter4j send them.
 * A plain server on the JDK's com.sun.net.httpserver: users, reports, groups, messages, images,
 * tokens and tweets are kept in memory; illness forms, sponsored places, groups and coupons are
 * seeded from localserver/seed.json on the class path. Every answer is computed from what earlier
 * calls stored. Start it with LocalServer.start(port) (0 = a free port) and point the app at
 * getUrl() through the system property welrilia.api.url.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class LocalServer {

	public static final int DEFAULT_PORT = 8765;

	/** Reports and sponsored places count as near within this distance of the asked place. */
	private static final double RADIUS_KM = 80;
	private static final long DAY_MS = 24L * 3600 * 1000;
	/** Markers show the last 30 days; forecast and sick score weigh the last 7. */
	private static final int MARKER_DAYS = 30, SCORE_DAYS = 7;
	/** Radar frames: centred on (37, -96.1) and 5050 km wide, as MainActivity places them. */
	private static final double RADAR_LAT = 37, RADAR_LON = -96.1, KM_PER_PX = 10, KM_PER_DEG = 111.32;
	private static final int RADAR_W = 505, RADAR_H = 320;
	/** The id SelfReportGateway sends for a fever measured by S Health. */
	private static final long SHEALTH_ID = -5;
	private static final String[] COUPON_FILES = {"brandLogo", "couponImageThumbnail", "couponImageDetailScreen", "couponImageFullScreen"};
	private static final String[] COUPON_DATES = {"visibleFrom", "validFrom", "validTo"};
	private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter TWITTER_DATE = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).withZone(ZoneOffset.UTC);

	private final HttpServer server;
	private final ExecutorService executor;
	private final SecureRandom random = new SecureRandom();
	private final long startTime = System.currentTimeMillis();

	private final Map<Long, String[]> illnesses = new LinkedHashMap<>();
	private final JsonArray forms, sponsors, coupons;
	private final long shealthIllness;
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final List<Report> reports = new ArrayList<>();
	private final Map<String, Group> groups = new LinkedHashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, String[]> requestTokens = new HashMap<>();
	private final Map<String, String[]> accessTokens = new HashMap<>();
	private final List<JsonObject> tweets = new ArrayList<>();
	private long nextUserId = 1, nextReportId = 1, nextFeedId = 1001, nextMessageId = 1, nextTweetId = 1, nextTwitterUser = 1;

	private static class User {
		long id;
		String email = "", password = "", facebookToken, nameFirst = "", nameLast = "", username = "";
		String city = "", state = "", country = "", photoThumb = "", photoOriginal = "";
		int gender, month = -1, day = -1, year = -1, medPref, race, photoVersion;
	}

	private static class Report {
		long reportId, feedId, userId, illness, time;
		double lat, lon;
		Float temp;
	}

	private static class Message {
		long id, userId, time;
		String text;
		List<String> keywords = new ArrayList<>();
	}

	private static class Group {
		final JsonObject info;
		String owner = "";
		long modified;
		int reportsCount;
		final Set<Long> admins = new LinkedHashSet<>(), followers = new LinkedHashSet<>(), notified = new LinkedHashSet<>();
		final List<Message> messages = new ArrayList<>();
		final List<String> complaints = new ArrayList<>();

		Group(JsonObject info) {
			this.info = info;
		}

		String get(String key) {
			return info.has(key) ? info.get(key).getAsString() : "";
		}
	}

	private static class Req {
		String method, path;
		Headers headers;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		byte[] body;

		String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private static class Reply {
		final int status;
		final String type;
		final byte[] body;
		String location;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	//==============================================================================================
	// Start and stop
	//==============================================================================================

	public static LocalServer start(int port) {
		try {
			return new LocalServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		LocalServer localServer = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Local server listening on " + localServer.getUrl());
		Thread.currentThread().join();
	}

	private LocalServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		JsonObject seed;
		try (InputStreamReader reader = new InputStreamReader(
				LocalServer.class.getResourceAsStream("/localserver/seed.json"), StandardCharsets.UTF_8)) {
			seed = new JsonParser().parse(reader).getAsJsonObject();
		}
		forms = seed.getAsJsonArray("forms");
		for (JsonElement element : forms) {
			JsonObject form = element.getAsJsonObject();
			String id = form.get("id").getAsString();
			if (!id.contains(",")) {
				illnesses.put(Long.parseLong(id), new String[] {form.get("name").getAsString(), form.get("description").getAsString()});
			}
		}
		shealthIllness = seed.get("shealth_illness_id").getAsLong();
		sponsors = seed.getAsJsonArray("sponsors");
		coupons = seed.getAsJsonArray("coupons");
		for (JsonElement element : seed.getAsJsonArray("groups")) {
			Group group = new Group(element.getAsJsonObject());
			group.modified = LocalDateTime.parse(group.get("date_created"), UTC).toInstant(ZoneOffset.UTC).toEpochMilli();
			groups.put(group.get("id"), group);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "localserver");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The texts of the statuses posted through statuses/update.json, oldest first. */
	public synchronized List<String> getTweets() {
		List<String> texts = new ArrayList<>();
		for (JsonObject tweet : tweets) {
			texts.add(tweet.get("text").getAsString());
		}
		return texts;
	}

	//==============================================================================================
	// Requests and routing
	//==============================================================================================

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Req req = read(exchange);
			synchronized (this) {
				reply = route(req);
			}
		} catch (Throwable e) {
			reply = json(500, obj("status", "error", "message", String.valueOf(e)));
		}
		if (reply.location != null) {
			exchange.getResponseHeaders().set("Location", reply.location);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		}
		exchange.close();
	}

	private static Req read(HttpExchange exchange) throws IOException {
		Req req = new Req();
		req.method = exchange.getRequestMethod();
		req.path = exchange.getRequestURI().getPath();
		req.headers = exchange.getRequestHeaders();
		parseForm(exchange.getRequestURI().getRawQuery(), req.params);
		req.body = exchange.getRequestBody().readAllBytes();
		String type = req.headers.getFirst("Content-Type") == null ? "" : req.headers.getFirst("Content-Type");
		if (type.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
			parseMultipart(req.body, boundary, req);
		} else if (!type.toLowerCase(Locale.US).contains("json") && req.body.length > 0) {
			parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	private static void parseForm(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Text parts become params, parts with a filename become files. */
	private static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(data, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(data, headerEnd, start);
			int next = headEnd < 0 ? -1 : indexOf(data, delimiter, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
			String name = headerValue(head, "name"), fileName = headerValue(head, "filename");
			if (name != null && fileName != null) {
				req.files.put(name, content);
			} else if (name != null) {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headerValue(String head, String key) {
		Matcher matcher = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private Reply route(Req req) throws IOException {
		String path = req.path;
		if (path.contains("/classes/")) {
			return parseQuery(req);
		}
		if (path.endsWith("/oauth/request_token")) {
			return requestToken(req);
		}
		if (path.endsWith("/oauth/authorize")) {
			return authorize(req);
		}
		if (path.endsWith("/oauth/access_token")) {
			return accessToken(req);
		}
		if (path.endsWith("/statuses/update.json")) {
			return updateStatus(req);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.contains("/images/sickmap/low/")) {
			return radar(name);
		}
		if (path.startsWith("/images/gen/") && name.endsWith(".png")) {
			return new Reply(200, "image/png", generatedImage(name.substring(0, name.length() - 4)));
		}
		if (images.containsKey(path)) {
			return new Reply(200, "image/jpeg", images.get(path));
		}
		if (path.startsWith("/sponsors/")) {
			return sponsorPage(name);
		}
		switch (name) {
			case "checkLogin.php": return checkLogin(req);
			case "facebookLogin.php": return facebookLogin(req);
			case "createAccount.php": return createAccount(req);
			case "getProfile.php": return getProfile(req);
			case "updateProfile.php": return updateProfile(req);
			case "uploadProfileImage.php": return uploadProfileImage(req);
			case "getForecast.php": return getForecast(req);
			case "getSickScoreInRadius.php": return getSickScore(req);
			case "getIllnesses.php": return ok(forms);
			case "getMarkersInRadius.php": return getMarkers(req);
			case "getSponsoredMarkersInRadius.php": return getSponsoredMarkers(req);
			case "selfReport.php": return selfReport(req);
			case "getUserReports.php": return getUserReports(req);
			case "deleteReport.php": return deleteReport(req);
			case "getGroups.php": return getGroups(req);
			case "getGroupProfile.php": return getGroupProfile(req);
			case "submitGroupReport.php": return submitGroupReport(req);
			case "editMessage.php": return editMessage(req);
			case "addFollow.php": case "removeFollow.php": case "claimGroup.php": case "addAdmin.php": case "removeAdmin.php":
			case "reportGroup.php": case "reportUser.php": case "updateNotifications.php": case "submitMessage.php": case "deleteMessage.php":
				return groupAction(name, req);
			default:
				return json(404, obj("status", "error", "message", "Unknown method " + path));
		}
	}

	//==============================================================================================
	// Accounts and profiles
	//==============================================================================================

	private String ehash(User user) {
		return sha256("e:" + user.email.toLowerCase(Locale.US));
	}

	private String phash(User user) {
		return sha256("p:" + user.id + ":" + user.password);
	}

	/** The signed-in user named by user_id whose ehash and phash match, or null. */
	private User auth(Req req) {
		User user = users.get(toLong(req.get("user_id"), 0));
		return user != null && ehash(user).equals(req.get("ehash")) && phash(user).equals(req.get("phash")) ? user : null;
	}

	private User userByEmail(String email) {
		for (User user : users.values()) {
			if (!email.isEmpty() && user.email.equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	/** The credentials the login replies hand the app: email and password carry ehash and phash. */
	private JsonObject credentials(User user) {
		return obj("user_id", user.id, "email", ehash(user), "password", phash(user), "name_first", user.nameFirst);
	}

	private Reply checkLogin(Req req) {
		User user = userByEmail(req.get("email"));
		if (user == null || !user.password.equals(req.get("password"))) {
			return ok(obj("valid", false, "user_id", 0, "email", "", "password", "", "name_first", ""));
		}
		JsonObject reply = credentials(user);
		reply.addProperty("valid", true);
		return ok(reply);
	}

	/** Finds the user of that token, or creates one with a random password. */
	private Reply facebookLogin(Req req) {
		String token = req.get("facebook_token");
		if (token.isEmpty()) {
			return ok(obj("connect_status", "error", "message", "No Facebook token."));
		}
		User found = null;
		for (User user : users.values()) {
			if (token.equals(user.facebookToken)) {
				found = user;
			}
		}
		if (found == null) {
			found = newUser();
			found.facebookToken = token;
			found.password = randomHex(16);
			found.nameFirst = "Facebook user";
		}
		JsonObject reply = credentials(found);
		reply.addProperty("connect_status", "success");
		return ok(reply);
	}

	private User newUser() {
		User user = new User();
		user.id = nextUserId++;
		users.put(user.id, user);
		return user;
	}

	private Reply createAccount(Req req) {
		String email = req.get("email").trim(), password = req.get("passwd");
		String error = null;
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			error = "Please enter a valid e-mail address.";
		} else if (!email.equalsIgnoreCase(req.get("email_c").trim())) {
			error = "The e-mail addresses do not match.";
		} else if (password.isEmpty()) {
			error = "Please enter a password.";
		} else if (!password.equals(req.get("passwd_c"))) {
			error = "The passwords do not match.";
		} else if (userByEmail(email) != null) {
			error = "An account with this e-mail address already exists.";
		}
		if (error != null) {
			return ok(obj("join_status", "error", "errorText", error));
		}
		User user = newUser();
		user.email = email;
		user.password = password;
		user.nameFirst = req.get("name_first");
		user.nameLast = req.get("name_last");
		return ok(obj("join_status", "success", "errorText", ""));
	}

	private static Reply status(boolean success, String message) {
		return ok(obj("status", success ? "success" : "error", "message", message));
	}

	private Reply getProfile(Req req) {
		User user = auth(req);
		if (user == null) {
			return status(false, "Please sign in first.");
		}
		String birthday = user.year > 0 && user.month > 0 && user.day > 0
				? String.format(Locale.US, "%04d-%02d-%02d", user.year, user.month, user.day) : "";
		return ok(obj("status", "success", "message", "", "user_id", user.id, "name_first", user.nameFirst, "name_last", user.nameLast,
				"username", user.username, "email", user.email, "gender", user.gender, "birthday", birthday,
				"month", user.month, "day", user.day, "year", user.year, "city", user.city, "state", user.state,
				"country", user.country, "med_pref", user.medPref, "race", user.race,
				"photo_thumb", absolute(user.photoThumb), "photo_original", absolute(user.photoOriginal)));
	}

	/** The form sends the whole profile: parts left out (empty city, unknown birth parts) are cleared. */
	private Reply updateProfile(Req req) {
		User user = auth(req);
		if (user == null) {
			return status(false, "Please sign in first.");
		}
		String email = req.get("email").trim();
		User other = userByEmail(email);
		if (other != null && other != user) {
			return status(false, "This e-mail address is used by another account.");
		}
		if (email.isEmpty() || req.get("name_first").trim().isEmpty()) {
			return status(false, email.isEmpty() ? "Please enter your e-mail address." : "Please enter your first name.");
		}
		user.email = email;
		user.nameFirst = req.get("name_first");
		user.nameLast = req.get("name_last");
		user.username = req.get("username");
		user.gender = (int) toLong(req.get("gender"), 0);
		user.month = (int) toLong(req.get("month"), -1);
		user.day = (int) toLong(req.get("day"), -1);
		user.year = (int) toLong(req.get("year"), -1);
		user.city = req.get("city");
		user.state = req.get("state");
		user.country = req.get("country");
		user.medPref = (int) toLong(req.get("med_pref"), 0);
		user.race = (int) toLong(req.get("race"), 0);
		return ok(obj("status", "success", "message", "Your profile has been saved.", "ehash", ehash(user)));
	}

	private Reply uploadProfileImage(Req req) throws IOException {
		User user = auth(req);
		if (user == null) {
			return ok(obj("status", "error", "message", "Please sign in first.", "photo_status", "error"));
		}
		byte[] original = req.files.get("file");
		if (original == null || original.length == 0) {
			return ok(obj("status", "error", "message", "No picture was received.", "photo_status", "error"));
		}
		byte[] thumb = original;
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(original));
		} catch (IOException e) {
			// Bytes ImageIO can't decode are kept as they came, and serve as their own thumbnail.
			image = null;
		}
		if (image != null) {
			double scale = Math.min(1, 150.0 / Math.max(image.getWidth(), image.getHeight()));
			int width = Math.max(1, (int) (image.getWidth() * scale)), height = Math.max(1, (int) (image.getHeight() * scale));
			BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = small.createGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics.drawImage(image, 0, 0, width, height, null);
			graphics.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpg", out);
			thumb = out.toByteArray();
		}
		String base = "/images/profile/" + user.id + "-" + (++user.photoVersion);
		images.put(base + "-original.jpg", original);
		images.put(base + "-thumb.jpg", thumb);
		user.photoOriginal = base + "-original.jpg";
		user.photoThumb = base + "-thumb.jpg";
		return ok(obj("status", "success", "message", "Your picture has been uploaded.", "photo_status", "uploaded",
				"photo_thumb", absolute(user.photoThumb), "photo_original", absolute(user.photoOriginal)));
	}

	//==============================================================================================
	// Reports, markers, forecast and sick score
	//==============================================================================================

	private String word(long illness) {
		String[] names = illnesses.get(illness);
		return names == null ? "" : names[0];
	}

	/** Reports of the last days near the place, newest first. */
	private List<Report> near(double lat, double lon, int days) {
		long since = System.currentTimeMillis() - days * DAY_MS;
		List<Report> found = new ArrayList<>();
		for (Report report : reports) {
			if (report.time >= since && km(lat, lon, report.lat, report.lon) <= RADIUS_KM) {
				found.add(report);
			}
		}
		found.sort(Comparator.comparingLong((Report report) -> report.time).reversed());
		return found;
	}

	/** Illness ids of the reports, most reported first (ties: lower id first). */
	private static List<Long> ranked(List<Report> found) {
		Map<Long, Integer> counts = new HashMap<>();
		for (Report report : found) {
			counts.merge(report.illness, 1, Integer::sum);
		}
		List<Long> ids = new ArrayList<>(counts.keySet());
		ids.sort(Comparator.comparing((Long id) -> -counts.get(id)).thenComparing(id -> id));
		return ids.subList(0, Math.min(3, ids.size()));
	}

	private Reply selfReport(Req req) {
		User user = auth(req);
		if (user == null) {
			return status(false, "Please sign in to report.");
		}
		long illness = toLong(req.get("id"), 0);
		if (illness == SHEALTH_ID) {
			illness = shealthIllness;
		}
		if (!illnesses.containsKey(illness)) {
			return status(false, "Unknown illness.");
		}
		Report report = new Report();
		report.reportId = nextReportId++;
		report.feedId = nextFeedId++;
		report.userId = user.id;
		report.illness = illness;
		report.lat = Double.parseDouble(req.get("lat"));
		report.lon = Double.parseDouble(req.get("lon"));
		report.time = toLong(req.get("timestamp"), System.currentTimeMillis());
		report.temp = req.get("temp").isEmpty() ? null : Float.valueOf(req.get("temp"));
		reports.add(report);
		return ok(obj("status", "success", "message", "Thank you for reporting " + word(illness) + ".",
				"report_id", report.reportId, "feed_id", report.feedId));
	}

	private Reply getMarkers(Req req) {
		Set<Long> ids = idSet(req.get("ids"));
		long limit = toLong(req.get("limit"), 250);
		JsonArray markers = new JsonArray();
		for (Report report : near(Double.parseDouble(req.get("lat")), Double.parseDouble(req.get("lon")), MARKER_DAYS)) {
			if (markers.size() < limit && ids.contains(report.illness)) {
				markers.add(obj("id", report.feedId, "illness", report.illness, "illness_word", word(report.illness),
						"lat", report.lat, "lon", report.lon, "timestamp", UTC.format(Instant.ofEpochMilli(report.time))));
			}
		}
		return ok(markers);
	}

	private Reply getForecast(Req req) {
		List<Long> top = ranked(near(Double.parseDouble(req.get("lat")), Double.parseDouble(req.get("lon")), SCORE_DAYS));
		List<String> words = new ArrayList<>(), defs = new ArrayList<>();
		for (long id : top) {
			words.add(illnesses.get(id)[0]);
			defs.add(illnesses.get(id)[1]);
		}
		return ok(obj("ids", top, "words", words, "defs", defs));
	}

	/** 0 with no recent report nearby, rising towards 100 as reports add up (10 reports give 63). */
	private Reply getSickScore(Req req) {
		List<Report> found = near(Double.parseDouble(req.get("lat")), Double.parseDouble(req.get("lon")), SCORE_DAYS);
		int score = (int) Math.round(100 * (1 - Math.exp(-found.size() / 10.0)));
		return ok(obj("sickscore", score, "top_illnesses", ranked(found)));
	}

	private Reply getUserReports(Req req) {
		User user = auth(req);
		if (user == null) {
			return json(403, obj("status", "error", "message", "Please sign in first."));
		}
		long perPage = toLong(req.get("per_page"), Integer.MAX_VALUE);
		JsonArray list = new JsonArray();
		for (int i = reports.size() - 1; i >= 0 && list.size() < perPage; i--) {
			Report report = reports.get(i);
			if (report.userId == user.id) {
				list.add(obj("id", report.feedId, "user_id", report.userId, "illness_id", report.illness,
						"display_word", word(report.illness), "lat", report.lat, "lon", report.lon,
						"posted_time", UTC.format(Instant.ofEpochMilli(report.time))));
			}
		}
		return ok(obj("reports", list));
	}

	private Reply deleteReport(Req req) {
		User user = auth(req);
		if (user == null) {
			return status(false, "Please sign in first.");
		}
		long feedId = toLong(req.get("feed_id"), 0);
		for (Report report : reports) {
			if (report.feedId == feedId && report.userId == user.id) {
				reports.remove(report);
				return status(true, "Your report has been deleted.");
			}
		}
		return status(false, "Report not found.");
	}

	/** Sponsored places near the place, nearest first; a place with illnesses shows only for them. */
	private Reply getSponsoredMarkers(Req req) {
		Set<Long> ids = idSet(req.get("ids"));
		double lat = Double.parseDouble(req.get("lat")), lon = Double.parseDouble(req.get("lon"));
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement element : sponsors) {
			JsonObject sponsor = element.getAsJsonObject();
			boolean forIllness = ids.isEmpty() || sponsor.getAsJsonArray("illnesses").size() == 0;
			for (JsonElement illness : sponsor.getAsJsonArray("illnesses")) {
				forIllness |= ids.contains(illness.getAsLong());
			}
			if (forIllness && km(lat, lon, sponsor.get("lat").getAsDouble(), sponsor.get("lon").getAsDouble()) <= RADIUS_KM) {
				found.add(sponsor);
			}
		}
		found.sort(Comparator.comparingDouble(sponsor -> km(lat, lon, sponsor.get("lat").getAsDouble(), sponsor.get("lon").getAsDouble())));
		JsonArray markers = new JsonArray();
		for (JsonObject sponsor : found.subList(0, (int) Math.min(found.size(), toLong(req.get("limit"), found.size())))) {
			JsonObject marker = new JsonObject();
			for (Map.Entry<String, JsonElement> entry : sponsor.entrySet()) {
				if (!entry.getKey().equals("illnesses")) {
					marker.add(entry.getKey(), entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString()
							? new JsonPrimitive(absolute(entry.getValue().getAsString())) : entry.getValue());
				}
			}
			markers.add(marker);
		}
		return ok(markers);
	}

	private Reply sponsorPage(String id) {
		for (JsonElement element : sponsors) {
			JsonObject sponsor = element.getAsJsonObject();
			if (sponsor.get("id").getAsString().equals(id)) {
				String html = "<html><body><h1>" + sponsor.get("title").getAsString() + "</h1><p>"
						+ sponsor.get("display_text").getAsString() + "</p><p>" + sponsor.get("phone").getAsString() + "</p></body></html>";
				return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		}
		return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	//==============================================================================================
	// Groups
	//==============================================================================================

	private Reply getGroups(Req req) {
		User user = auth(req);
		String search = req.get("search").trim().toLowerCase(Locale.US);
		List<Group> found = new ArrayList<>(), mine = new ArrayList<>();
		for (Group group : groups.values()) {
			boolean matches = search.isEmpty() || group.get("name").toLowerCase(Locale.US).contains(search)
					|| group.get("categories").toLowerCase(Locale.US).contains(search);
			if (matches && inLocation(group, req.get("location"))) {
				found.add(group);
			}
			if (matches && user != null && group.followers.contains(user.id)) {
				mine.add(group);
			}
		}
		int start = (int) toLong(req.get("start_index"), 0), perPage = (int) toLong(req.get("per_page"), Integer.MAX_VALUE);
		JsonObject reply = page(found, start, perPage);
		reply.addProperty("status", "success");
		reply.addProperty("message", "");
		if (req.get("my_groups").equals("1")) {
			JsonObject myGroups = page(mine, start, perPage);
			myGroups.addProperty("status", user != null ? "success" : "error");
			reply.add("my_groups", myGroups);
		}
		return ok(reply);
	}

	/** location is "AdminArea, Locality, Country": a group is there when one part names its city or state. */
	private static boolean inLocation(Group group, String location) {
		if (location.trim().isEmpty()) {
			return true;
		}
		for (String part : location.split(",")) {
			if (part.trim().equalsIgnoreCase(group.get("city")) || part.trim().equalsIgnoreCase(group.get("state"))) {
				return true;
			}
		}
		return false;
	}

	/** page_count is the number of groups in this page, as the clients add it to start_index. */
	private JsonObject page(List<Group> list, int start, int perPage) {
		JsonArray items = new JsonArray();
		for (int i = Math.max(start, 0); i < list.size() && items.size() < perPage; i++) {
			Group group = list.get(i);
			items.add(obj("id", group.get("id"), "foursquare_id", group.get("foursquare_id"), "name", group.get("name"),
					"address", group.get("address"), "city", group.get("city"), "state", group.get("state"),
					"categories", group.get("categories"), "thumbnail", absolute("/images/gen/group-" + group.get("id") + ".png"),
					"report_count", group.reportsCount, "member_count", group.followers.size(), "admin_count", group.admins.size()));
		}
		return obj("total_count", list.size(), "page_count", items.size(), "start_index", start, "groups", items);
	}

	private Reply getGroupProfile(Req req) {
		Group group = groups.get(req.get("group_id"));
		for (Group each : groups.values()) {
			if (group == null && req.get("group_id").isEmpty() && !req.get("foursquare_id").isEmpty()
					&& each.get("foursquare_id").equals(req.get("foursquare_id"))) {
				group = each;
			}
		}
		if (group == null) {
			return json(404, obj("status", "error", "message", "Group not found."));
		}
		User user = auth(req);
		long userId = user == null ? 0 : user.id;
		JsonObject profile = obj("id", group.get("id"), "foursquare_id", group.get("foursquare_id"), "group_name", group.get("name"),
				"address", group.get("address"), "city", group.get("city"), "state", group.get("state"), "zip", group.get("zip"),
				"country", group.get("country"), "phone", group.get("phone"), "lat", group.info.get("lat"), "lon", group.info.get("lon"),
				"closed", group.get("closed"), "admin_owner", group.owner, "group_type", group.get("group_type"),
				"categories", group.get("categories"), "date_created", group.get("date_created"),
				"date_lastmod", UTC.format(Instant.ofEpochMilli(group.modified)), "admin_count", group.admins.size(),
				"members_count", group.followers.size(), "reports_count", group.reportsCount);
		JsonArray messages = new JsonArray();
		long perPage = toLong(req.get("per_page"), Integer.MAX_VALUE);
		for (int i = group.messages.size() - 1; i >= 0 && messages.size() < perPage; i--) {
			Message message = group.messages.get(i);
			User author = users.get(message.userId);
			messages.add(obj("message_id", message.id, "user_id", message.userId,
					"username", author.username.isEmpty() ? author.nameFirst : author.username,
					"user_photo", absolute(author.photoThumb), "message", message.text, "time_created", message.time / 1000,
					"keywords", message.keywords, "admin", group.admins.contains(message.userId)));
		}
		return ok(obj("profile", profile,
				"user", obj("admin", group.admins.contains(userId), "blocked", false, "following", group.followers.contains(userId),
						"notifications", group.notified.contains(userId)),
				"messages", messages));
	}

	private Message addMessage(Group group, User user, String text) {
		Message message = new Message();
		message.id = nextMessageId++;
		message.userId = user.id;
		message.time = System.currentTimeMillis();
		message.text = text;
		group.messages.add(message);
		group.modified = message.time;
		return message;
	}

	private Reply groupAction(String name, Req req) {
		User user = auth(req);
		if (user == null) {
			return status(false, "Please sign in first.");
		}
		Group group = groups.get(req.get("group_id"));
		if (group == null) {
			return status(false, "Group not found.");
		}
		boolean admin = group.admins.contains(user.id);
		switch (name) {
			case "addFollow.php":
				if (!group.followers.add(user.id)) {
					return status(false, "You already follow this group.");
				}
				group.notified.add(user.id);
				return status(true, "You now follow " + group.get("name") + ".");
			case "removeFollow.php":
				if (!group.followers.remove(user.id)) {
					return status(false, "You don't follow this group.");
				}
				group.notified.remove(user.id);
				return status(true, "You no longer follow " + group.get("name") + ".");
			case "claimGroup.php":
				if (!group.owner.isEmpty()) {
					return status(false, "This group has already been claimed.");
				}
				group.owner = String.valueOf(user.id);
				group.admins.add(user.id);
				return status(true, "You are now the administrator of " + group.get("name") + ".");
			case "addAdmin.php": {
				User added = users.get(toLong(req.get("admin_id"), 0));
				if (!admin) {
					return status(false, "Only administrators can add administrators.");
				}
				if (added == null) {
					return status(false, "User not found.");
				}
				group.admins.add(added.id);
				return status(true, "Administrator added.");
			}
			case "removeAdmin.php": {
				// Without admin_id the caller gives up his own rights (the owner releases the claim).
				long removed = toLong(req.get("admin_id"), user.id);
				if (!admin) {
					return status(false, "Only administrators can remove administrators.");
				}
				if (!group.admins.remove(removed)) {
					return status(false, "This user is not an administrator.");
				}
				if (group.owner.equals(String.valueOf(removed))) {
					group.owner = "";
				}
				return status(true, removed == user.id ? "You are no longer an administrator." : "Administrator removed.");
			}
			case "reportGroup.php":
				group.complaints.add(user.id + " reported the group");
				return status(true, "Thank you, the group has been reported.");
			case "reportUser.php":
				if (!users.containsKey(toLong(req.get("reported_id"), 0))) {
					return status(false, "User not found.");
				}
				group.complaints.add(user.id + " reported user " + req.get("reported_id"));
				return status(true, "Thank you, the user has been reported.");
			case "updateNotifications.php":
				if (req.get("notifications").equals("1")) {
					group.notified.add(user.id);
					return status(true, "Notifications are on.");
				}
				group.notified.remove(user.id);
				return status(true, "Notifications are off.");
			case "submitMessage.php":
				if (req.get("message").trim().isEmpty()) {
					return status(false, "Please write a message.");
				}
				addMessage(group, user, req.get("message"));
				return status(true, "Your message has been posted.");
			default: // deleteMessage.php
				for (Message message : group.messages) {
					if (message.id == toLong(req.get("message_id"), 0)) {
						if (message.userId != user.id && !admin) {
							return status(false, "You can only delete your own messages.");
						}
						group.messages.remove(message);
						return status(true, "The message has been deleted.");
					}
				}
				return status(false, "Message not found.");
		}
	}

	/** editMessage.php carries no group_id: the message is found by its id alone. */
	private Reply editMessage(Req req) {
		User user = auth(req);
		if (user == null) {
			return status(false, "Please sign in first.");
		}
		for (Group group : groups.values()) {
			for (Message message : group.messages) {
				if (message.id == toLong(req.get("message_id"), 0)) {
					if (message.userId != user.id) {
						return status(false, "You can only edit your own messages.");
					}
					message.text = req.get("message");
					return status(true, "Your message has been changed.");
				}
			}
		}
		return status(false, "Message not found.");
	}

	/** group_id and keyword_id are comma-joined: the report goes to every group named. */
	private Reply submitGroupReport(Req req) {
		User user = auth(req);
		if (user == null) {
			return status(false, "Please sign in first.");
		}
		List<Group> targets = new ArrayList<>();
		for (String id : req.get("group_id").split(",")) {
			Group group = groups.get(id.trim());
			if (group == null) {
				return status(false, "Group not found.");
			}
			targets.add(group);
		}
		List<String> keywords = new ArrayList<>();
		for (long illness : idSet(req.get("keyword_id"))) {
			keywords.add(word(illness));
		}
		for (Group group : targets) {
			addMessage(group, user, req.get("message")).keywords.addAll(keywords);
			group.reportsCount++;
		}
		return status(true, "Your report has been shared with " + targets.size() + (targets.size() == 1 ? " group." : " groups."));
	}

	//==============================================================================================
	// Parse: queries on class Coupon
	//==============================================================================================

	/**
	 * parse-android sends a query as POST classes/Coupon with a JSON body holding _method GET,
	 * where (a JSON string), order, limit, skip and count; a plain GET with those as query
	 * parameters is answered the same way. Only equality constraints are known here.
	 */
	private Reply parseQuery(Req req) {
		// Any value of X-Parse-Application-Id is let through here, while a Parse server answers
		// 403 unauthorized unless the header names its own app id.
		if (req.headers.getFirst("X-Parse-Application-Id") == null) {
			return json(403, obj("error", "unauthorized"));
		}
		JsonObject query = new JsonObject();
		for (Map.Entry<String, String> param : req.params.entrySet()) {
			query.addProperty(param.getKey(), param.getValue());
		}
		if (req.body.length > 0 && String.valueOf(req.headers.getFirst("Content-Type")).contains("json")) {
			for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
				query.add(entry.getKey(), entry.getValue());
			}
		}
		// Query options other than where, order, skip, limit and count, such as keys or include,
		// are ignored here, while a Parse server applies them to the results.
		String method = query.has("_method") ? query.get("_method").getAsString() : req.method;
		String className = req.path.substring(req.path.indexOf("/classes/") + 9);
		if (!method.equalsIgnoreCase("GET") || className.contains("/")) {
			// Creating, updating or deleting objects, and fetching one by its id (a path such as
			// classes/Coupon/abc), all get this error here, while a Parse server carries them out.
			return json(400, obj("code", 119, "error", "This server answers class queries only."));
		}
		JsonObject where = query.has("where") ? new JsonParser().parse(query.get("where").getAsString()).getAsJsonObject() : new JsonObject();
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement element : className.equals("Coupon") ? coupons : new JsonArray()) {
			JsonObject coupon = element.getAsJsonObject();
			boolean matches = true;
			for (Map.Entry<String, JsonElement> constraint : where.entrySet()) {
				if (constraint.getValue().isJsonObject()) {
					return json(400, obj("code", 102, "error", "Unsupported constraint on " + constraint.getKey()));
				}
				// A key holding an array matches only an equal array here, while on a Parse server
				// an equality constraint on an array key also matches an array that contains the
				// value.
				matches &= constraint.getValue().equals(coupon.get(constraint.getKey()));
			}
			if (matches) {
				found.add(coupon);
			}
		}
		if (query.has("order")) {
			List<String> keys = Arrays.asList(query.get("order").getAsString().split(","));
			found.sort((a, b) -> {
				for (String key : keys) {
					String name = key.startsWith("-") ? key.substring(1) : key;
					int order = compare(a.get(name), b.get(name)) * (key.startsWith("-") ? -1 : 1);
					if (order != 0) {
						return order;
					}
				}
				return 0;
			});
		}
		int skip = query.has("skip") ? query.get("skip").getAsInt() : 0;
		int limit = query.has("limit") ? query.get("limit").getAsInt() : 100;
		JsonArray results = new JsonArray();
		for (int i = skip; i < found.size() && results.size() < limit; i++) {
			results.add(parseObject(found.get(i)));
		}
		JsonObject reply = obj("results", results);
		if (query.has("count") && query.get("count").getAsString().equals("1")) {
			reply.addProperty("count", found.size());
		}
		return ok(reply);
	}

	private static int compare(JsonElement a, JsonElement b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
			return Double.compare(a.getAsDouble(), b.getAsDouble());
		}
		return a.getAsString().compareTo(b.getAsString());
	}

	/** A seeded coupon in Parse's REST encoding: files and dates typed, paths made absolute URLs. */
	private JsonObject parseObject(JsonObject coupon) {
		JsonObject object = coupon.deepCopy();
		// Every coupon gets the server's start time as createdAt and updatedAt, where Parse keeps
		// for each object the times it was created and last saved.
		String created = ISO.format(Instant.ofEpochMilli(startTime));
		object.addProperty("createdAt", created);
		object.addProperty("updatedAt", created);
		for (String key : COUPON_FILES) {
			if (coupon.has(key)) {
				String path = coupon.get(key).getAsString();
				object.add(key, obj("__type", "File", "name", path.substring(path.lastIndexOf('/') + 1), "url", absolute(path)));
			}
		}
		for (String key : COUPON_DATES) {
			if (coupon.has(key)) {
				object.add(key, obj("__type", "Date", "iso", LocalDate.parse(coupon.get(key).getAsString()) + "T00:00:00.000Z"));
			}
		}
		if (coupon.has("videoUrl")) {
			object.addProperty("videoUrl", absolute(coupon.get("videoUrl").getAsString()));
		}
		return object;
	}

	//==============================================================================================
	// Twitter: OAuth 1 sign-in and status update
	//==============================================================================================

	/** The oauth_* values of the Authorization header, and the request's own params. */
	private static Map<String, String> oauth(Req req) {
		Map<String, String> values = new HashMap<>(req.params);
		String header = req.headers.getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher matcher = Pattern.compile("([\\w]+)=\"([^\"]*)\"").matcher(header);
			while (matcher.find()) {
				values.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static Reply form(int status, String body) {
		return new Reply(status, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
	}

	private Reply requestToken(Req req) {
		Map<String, String> values = oauth(req);
		// Only the consumer key's presence is checked, and no oauth_signature is verified here or
		// in accessToken, while Twitter rejects requests whose signature does not match the
		// consumer and token secrets.
		if (values.get("oauth_consumer_key") == null) {
			return form(401, "error=missing+consumer+key");
		}
		String token = randomHex(16), secret = randomHex(20);
		requestTokens.put(token, new String[] {secret, values.getOrDefault("oauth_callback", "oob"), null});
		return form(200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
	}

	/** The stand-in signs in at once: it sends the browser back to the callback with a verifier. */
	private Reply authorize(Req req) {
		String token = req.get("oauth_token");
		String[] requestToken = requestTokens.get(token);
		if (requestToken == null) {
			return new Reply(401, "text/plain", "Unknown request token".getBytes(StandardCharsets.UTF_8));
		}
		requestToken[2] = randomHex(12);
		if (requestToken[1].equals("oob")) {
			return new Reply(200, "text/html", ("<html><body>PIN " + requestToken[2] + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}
		Reply reply = new Reply(302, "text/plain", new byte[0]);
		reply.location = requestToken[1] + (requestToken[1].contains("?") ? "&" : "?") + "oauth_token=" + token
				+ "&oauth_verifier=" + requestToken[2];
		return reply;
	}

	private Reply accessToken(Req req) {
		Map<String, String> values = oauth(req);
		String[] requestToken = requestTokens.get(values.get("oauth_token"));
		if (requestToken == null || requestToken[2] == null || !requestToken[2].equals(values.get("oauth_verifier"))) {
			return form(401, "error=invalid+request+token+or+verifier");
		}
		requestTokens.remove(values.get("oauth_token"));
		// Each completed sign-in makes a new user id and screen name here, where Twitter hands
		// back the same user for the same person.
		long userId = nextTwitterUser++;
		String token = userId + "-" + randomHex(16), secret = randomHex(20);
		accessTokens.put(token, new String[] {secret, String.valueOf(userId), "user" + userId});
		return form(200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + userId + "&screen_name=user" + userId);
	}

	private Reply updateStatus(Req req) {
		String[] account = accessTokens.get(oauth(req).get("oauth_token"));
		if (account == null) {
			return json(401, obj("errors", Arrays.asList(obj("code", 89, "message", "Invalid or expired token."))));
		}
		String text = req.get("status");
		// Any non-empty text is posted here, while Twitter rejects a status that duplicates one of
		// the account's recent statuses or runs over its character limit.
		if (text.isEmpty()) {
			return json(403, obj("errors", Arrays.asList(obj("code", 170, "message", "Missing required parameter: status."))));
		}
		long id = nextTweetId++;
		String now = TWITTER_DATE.format(Instant.now());
		JsonObject tweet = obj("created_at", now, "id", id, "id_str", String.valueOf(id), "text", text, "source", "web",
				"truncated", false, "favorited", false, "retweeted", false,
				"user", obj("id", Long.parseLong(account[1]), "id_str", account[1], "name", account[2],
						"screen_name", account[2], "created_at", now));
		tweets.add(tweet);
		return ok(tweet);
	}

	//==============================================================================================
	// Images
	//==============================================================================================

	/**
	 * A radar frame: the reports of the illnesses "3-12" dated (in US Eastern time) within the N
	 * days that end on the given day ("3-12byPop1days2026-05-04.png"), drawn as soft red spots.
	 */
	private Reply radar(String file) throws IOException {
		Matcher matcher = Pattern.compile("(\\d+(?:-\\d+)*)byPop(\\d+)days(\\d{4}-\\d{2}-\\d{2})\\.png").matcher(file);
		if (!matcher.matches()) {
			return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
		Set<Long> ids = idSet(matcher.group(1).replace('-', ','));
		LocalDate last = LocalDate.parse(matcher.group(3)), first = last.minusDays(Integer.parseInt(matcher.group(2)) - 1);
		BufferedImage image = new BufferedImage(RADAR_W, RADAR_H, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (Report report : reports) {
			LocalDate day = Instant.ofEpochMilli(report.time).atZone(ZoneId.of("America/New_York")).toLocalDate();
			if (ids.contains(report.illness) && !day.isBefore(first) && !day.isAfter(last)) {
				float x = (float) (RADAR_W / 2.0 + (report.lon - RADAR_LON) * KM_PER_DEG * Math.cos(Math.toRadians(RADAR_LAT)) / KM_PER_PX);
				float y = (float) (RADAR_H / 2.0 - (report.lat - RADAR_LAT) * KM_PER_DEG / KM_PER_PX);
				graphics.setPaint(new RadialGradientPaint(x, y, 14, new float[] {0f, 1f},
						new Color[] {new Color(220, 30, 30, 120), new Color(220, 30, 30, 0)}));
				graphics.fill(new Ellipse2D.Float(x - 14, y - 14, 28, 28));
			}
		}
		graphics.dispose();
		return new Reply(200, "image/png", png(image));
	}

	/** Coupon, sponsor and group pictures: a picture drawn from the name ("barcode-..." draws bars). */
	private static byte[] generatedImage(String name) throws IOException {
		byte[] bits = sha256(name).getBytes(StandardCharsets.US_ASCII);
		boolean barcode = name.startsWith("barcode"), marker = name.endsWith("marker");
		int width = barcode ? 300 : marker ? 48 : 160, height = barcode ? 100 : width;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color color = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
		if (barcode) {
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, width, height);
			graphics.setColor(Color.BLACK);
			for (int i = 0, x = 10; i < bits.length && x < width - 10; i++) {
				int bar = 1 + bits[i] % 3;
				if (i % 2 == 0) {
					graphics.fillRect(x, 10, bar * 2, height - 20);
				}
				x += bar * 2;
			}
		} else {
			graphics.setColor(color);
			if (marker) {
				graphics.fillOval(4, 4, width - 8, height - 8);
			} else {
				graphics.fillRoundRect(0, 0, width, height, 24, 24);
			}
			graphics.setColor(Color.WHITE);
			graphics.fillOval(width / 4, height / 4, width / 2, height / 2);
		}
		graphics.dispose();
		return png(image);
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	//==============================================================================================
	// Helpers
	//==============================================================================================

	private static Reply ok(JsonElement body) {
		return json(200, body);
	}

	private static Reply json(int status, JsonElement body) {
		return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject obj(Object... keysAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.add((String) keysAndValues[i], tree(keysAndValues[i + 1]));
		}
		return object;
	}

	private static JsonElement tree(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		} else if (value instanceof JsonElement) {
			return (JsonElement) value;
		} else if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		} else if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		} else if (value instanceof Collection) {
			JsonArray array = new JsonArray();
			for (Object item : (Collection<?>) value) {
				array.add(tree(item));
			}
			return array;
		}
		return new JsonPrimitive(value.toString());
	}

	/** Paths of this server ("/images/...") become URLs; other values are kept. */
	private String absolute(String path) {
		return path.startsWith("/") ? getUrl() + path : path;
	}

	private static Set<Long> idSet(String ids) {
		Set<Long> set = new LinkedHashSet<>();
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				set.add(Long.parseLong(id.trim()));
			}
		}
		return set;
	}

	private static long toLong(String value, long fallback) {
		return value == null || value.trim().isEmpty() ? fallback : Long.parseLong(value.trim());
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String randomHex(int bytes) {
		byte[] data = new byte[bytes];
		random.nextBytes(data);
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
