/*
 * Stand-in for the app's search servers (paths search/ and channels/ on wireless.maps.example,
 * service.example, wireless.service.example, wireless.example, wireless.routes.example,
 * maps.example, citydata.example): POI, nearby and station search, hot keywords, the category
 * tree, reverse geocoding, the GPS offset, the province/city table, service points, comments, and
 * a plain stand-in for the sign-in service (logon/register against users kept in memory).
 * Every reply is computed from stubs/data/search/*.txt, in the '|'-separated text layout that
 * pad/datamodel/DataAnalysis (and PositionAnalysis for tp=35_3) reads, with coordinates in the
 * app's letter coding. Added comments and registered users live while the server runs.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class SearchHandler implements HttpHandler {

	static final List<String[]> CITIES = read("cities.txt");
	static final List<String[]> CATEGORIES = read("categories.txt");
	static final List<String[]> POIS = read("pois.txt");
	static final List<String[]> HOTWORDS = read("hotwords.txt");
	static final List<String[]> ROADS = read("roads.txt");
	static final List<String[]> LINES = read("buslines.txt");
	static final List<String[]> SERVICE = read("service_points.txt");
	static final List<String[]> OFFSETS = read("gps_offset.txt");
	/** nid, user, nickname, score, content, time, uid; added ones at the end. */
	static final List<String[]> COMMENTS = Collections.synchronizedList(new ArrayList<String[]>());
	/** user name -> user, password, nickname, uid, score, last logon time. */
	static final Map<String, String[]> USERS = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
	static {
		for (String[] c : read("comments.txt")) {
			COMMENTS.add(new String[] { c[0], c[1], c[2], c[3], c[4], c[5], "" });
		}
		for (String[] u : read("users.txt")) {
			addUser(u[0], u[1], u[2]);
		}
	}

	static final String[] POI_FIELDS = { "name", "type", "address", "phone", "detail", "location", "link",
			"distance", "direction", "score", "comments", "nid" };

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = StubServer.query(ex);
		String tp = q.containsKey("tp") ? q.get("tp") : "";
		String city = q.containsKey("ct") ? q.get("ct") : "";
		int pn = num(q.get("pn"), 1), rn = num(q.get("rn"), 10);
		String reply;
		if ("1".equals(tp)) {
			reply = pois(q.get("q"), q.get("type"), city, q.get("cp"), -1, pn, rn);
		} else if ("2".equals(tp)) {
			reply = pois(q.get("q"), q.get("type"), "", q.get("cp"), num(q.get("m"), 8000), pn, rn);
		} else if ("1_10".equals(tp)) {
			List<String[]> rows = new ArrayList<String[]>();
			for (String[] h : HOTWORDS) {
				rows.add(new String[] { h[0], h[1] });
			}
			reply = text(rows, 1, rows.size(), new String[] { "city", "keywords" });
		} else if ("2_1".equals(tp)) {
			reply = text(categoryTree(), 1, 100, new String[] { "name", "children", "expand" });
		} else if ("1_12".equals(tp)) {
			reply = stations(q.get("q"), city, "1".equals(q.get("type")), pn, rn);
		} else if ("8".equals(tp)) {
			reply = geocode(point(q.get("q")));
		} else if ("35_3".equals(tp)) {
			reply = gpsOffset(q.get("cp"));
		} else if ("11_1".equals(tp)) {
			reply = cityTable();
		} else if ("31_8".equals(tp)) {
			List<String[]> rows = new ArrayList<String[]>();
			for (String[] s : SERVICE) {
				if (s[0].equals(q.get("ktp")) && (city.isEmpty() || city.equals("全国") || s[1].equals(city))) {
					rows.add(new String[] { s[2], s[3], s[4], s[5], s[6], s[7], loc(s[8], s[9]) });
				}
			}
			reply = text(rows, pn, rn, new String[] { "shop", "name", "type", "address", "phone", "hours", "location" });
		} else if ("41_1".equals(tp)) {
			reply = comments(q.get("q"), pn, rn);
		} else if ("41_2".equals(tp)) {
			reply = addComment(q, form(StubServer.body(ex)).get("con"));
		} else if ("41_3".equals(tp)) {
			// The logon screen encodes name and password twice (MapUtils.encodeUTF8).
			reply = logon(decode(q.get("un")), decode(q.get("pwd")), q.get("uid"));
		} else if ("41_4".equals(tp)) {
			reply = register(q.get("un"), q.get("pwd"), q.get("nick"));
		} else {
			StubServer.reply(ex, 404, new byte[0]);
			return;
		}
		StubServer.reply(ex, reply);
	}

	/**
	 * tp=1 (POIs of the city, unless it is empty or 全国) and tp=2 (within radius metres of cp):
	 * the name holds q or q is the category or its group (a hot category), the category, its group
	 * or its code is type; with cp, nearest first.
	 */
	static String pois(String key, String type, String city, String cp, int radius, int pn, int rn) {
		final int[] c = cp == null || cp.isEmpty() ? null : point(cp);
		List<String[]> found = new ArrayList<String[]>();
		for (String[] p : POIS) {
			if (!city.isEmpty() && !city.equals("全国") && !city.equals(p[1])) {
				continue;
			}
			if (key != null && !key.isEmpty() && !p[2].contains(key) && !key.equals(p[3])
					&& !key.equals(category(p[3])[0])) {
				continue;
			}
			if (type != null && !type.isEmpty() && !type.equals(p[3]) && !type.equals(category(p[3])[0])
					&& !type.equals(category(p[3])[3])) {
				continue;
			}
			if (radius >= 0 && (c == null || dist(c[0], c[1], num(p[7], 0), num(p[8], 0)) > radius)) {
				continue;
			}
			found.add(p);
		}
		if (c != null) {
			Collections.sort(found, new Comparator<String[]>() {
				public int compare(String[] a, String[] b) {
					return dist(c[0], c[1], num(a[7], 0), num(a[8], 0)) - dist(c[0], c[1], num(b[7], 0), num(b[8], 0));
				}
			});
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] p : found) {
			int lon = num(p[7], 0), lat = num(p[8], 0);
			String[] score = score(p[0]);
			rows.add(new String[] { p[2], p[3], p[4], p[5], p[6], loc(lon, lat), "&ct=" + p[1] + "&nid=" + p[0],
					c == null ? "" : "" + dist(c[0], c[1], lon, lat), c == null ? "" : direction(c[0], c[1], lon, lat),
					score[0], score[1], p[0] });
		}
		return text(rows, pn, rn, POI_FIELDS);
	}

	/** group, expanded, category, code of a category name (or an empty row). */
	static String[] category(String name) {
		for (String[] k : CATEGORIES) {
			if (k[2].equals(name)) {
				return k;
			}
		}
		return new String[] { "", "", "", "" };
	}

	static List<String[]> categoryTree() {
		Map<String, String[]> groups = new LinkedHashMap<String, String[]>();
		for (String[] k : CATEGORIES) {
			String[] g = groups.get(k[0]);
			if (g == null) {
				groups.put(k[0], g = new String[] { k[0], "", k[1] });
			}
			g[1] += "@" + k[2] + "," + k[3];
		}
		return new ArrayList<String[]>(groups.values());
	}

	/** Average score ("" without comments) and count of a POI's comments. */
	static String[] score(String nid) {
		float sum = 0;
		int n = 0;
		synchronized (COMMENTS) {
			for (String[] c : COMMENTS) {
				if (c[0].equals(nid)) {
					sum += Float.parseFloat(c[3]);
					n++;
				}
			}
		}
		return new String[] { n == 0 ? "" : String.format(java.util.Locale.ROOT, "%.1f", sum / n), "" + n };
	}

	/** tp=1_12: bus stops of the city's lines (type=1), else POIs and stops, named like q. */
	static String stations(String key, String city, boolean stopsOnly, int pn, int rn) {
		List<String[]> rows = new ArrayList<String[]>();
		Map<String, String[]> stops = new LinkedHashMap<String, String[]>();
		for (String[] line : LINES) {
			for (String s : line[2].split(";")) {
				String[] st = s.split("@");
				if (line[1].equals(city) && st[0].contains(key)) {
					String[] row = stops.get(st[0]);
					if (row == null) {
						int[] p = point2(st[1]);
						stops.put(st[0], row = new String[] { st[0], "公交站", line[0], "1", loc(p[0], p[1]),
								"&ct=" + city + "&st=" + st[0], "0", "" });
					} else {
						row[2] += "," + line[0];
					}
				}
			}
		}
		rows.addAll(stops.values());
		if (!stopsOnly) {
			for (String[] p : POIS) {
				if (p[1].equals(city) && p[2].contains(key)) {
					rows.add(new String[] { p[2], p[3], p[4], "0", loc(p[7], p[8]), "&ct=" + p[1] + "&nid=" + p[0], "0", "" });
				}
			}
		}
		return text(rows, pn, rn, new String[] { "name", "type", "address", "station", "location", "link", "distance",
				"direction" });
	}

	/**
	 * tp=8: nearest city, nearest road and the nearest POI within 2 km with its direction and
	 * distance to the point. State 0 and fieldCount at [3], as getGeoCoding reads.
	 */
	static String geocode(int[] p) {
		String[] city = CITIES.get(0);
		for (String[] c : CITIES) {
			if (dist(p, c[2], c[3]) < dist(p, city[2], city[3])) {
				city = c;
			}
		}
		String road = "";
		int best = 1000;
		for (String[] r : ROADS) {
			for (String v : r[2].split(";")) {
				int[] q = point2(v);
				if (dist(p[0], p[1], q[0], q[1]) < best) {
					best = dist(p[0], p[1], q[0], q[1]);
					road = r[0];
				}
			}
		}
		String[] poi = null;
		for (String[] o : POIS) {
			if (dist(p, o[7], o[8]) <= 2000 && (poi == null || dist(p, o[7], o[8]) < dist(p, poi[7], poi[8]))) {
				poi = o;
			}
		}
		String[] row;
		if (poi == null) {
			row = new String[] { city[0], city[1], road, "", "", "", loc(p[0], p[1]), "", "", "", "0", "" };
		} else {
			int lon = num(poi[7], 0), lat = num(poi[8], 0);
			String[] score = score(poi[0]);
			row = new String[] { city[0], city[1], road, direction(lon, lat, p[0], p[1]), "" + dist(p, poi[7], poi[8]),
					poi[3], loc(lon, lat), poi[4], poi[2], score[0], score[1], poi[0] };
		}
		StringBuilder sb = new StringBuilder("|$#|0|" + row.length + "|");
		for (String f : new String[] { "province", "city", "road", "direction", "meters", "type", "location", "address",
				"name", "score", "comments", "nid" }) {
			sb.append(f).append('|');
		}
		for (String f : row) {
			sb.append(f).append('|');
		}
		return sb.toString();
	}

	/**
	 * tp=35_3: cp is Base64 of 8-byte big-endian lon/lat pairs; the reply carries at [6] the
	 * offset of each point (from the first box of gps_offset.txt holding it) the same way.
	 */
	static String gpsOffset(String cp) {
		// The app sends the Base64 text unescaped, so a '+' arrives as a space.
		ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(cp.replace(' ', '+')));
		ByteBuffer out = ByteBuffer.allocate(in.remaining() / 8 * 8);
		while (in.remaining() >= 8) {
			int lon = in.getInt(), lat = in.getInt(), dlon = 0, dlat = 0;
			for (int i = OFFSETS.size() - 1; i >= 0; i--) {
				String[] b = OFFSETS.get(i);
				if (lon >= num(b[0], 0) && lat >= num(b[1], 0) && lon <= num(b[2], 0) && lat <= num(b[3], 0)) {
					dlon = num(b[4], 0);
					dlat = num(b[5], 0);
				}
			}
			out.putInt(dlon).putInt(dlat);
		}
		int n = out.capacity() / 8;
		return "|$#|" + n + "|" + n + "|1|1|" + Base64.getEncoder().encodeToString(out.array()) + "|" + cp.replace(' ', '+')
				+ "|";
	}

	/** tp=11_1: one row per province, its cities as "city@lon,lat" joined by ';'. */
	static String cityTable() {
		Map<String, String[]> provinces = new LinkedHashMap<String, String[]>();
		for (String[] c : CITIES) {
			String[] row = provinces.get(c[0]);
			String city = c[1] + "@" + loc(c[2], c[3]);
			if (row == null) {
				provinces.put(c[0], new String[] { c[0], city });
			} else {
				row[1] += ";" + city;
			}
		}
		List<String[]> rows = new ArrayList<String[]>(provinces.values());
		return text(rows, 1, rows.size(), new String[] { "province", "cities" });
	}

	/** tp=41_1: a POI's comments, newest first. */
	static String comments(String nid, int pn, int rn) {
		List<String[]> rows = new ArrayList<String[]>();
		synchronized (COMMENTS) {
			for (int i = COMMENTS.size() - 1; i >= 0; i--) {
				String[] c = COMMENTS.get(i);
				if (c[0].equals(nid)) {
					rows.add(new String[] { c[1], "c" + (i + 1), c[3], c[4], c[5], c[2] });
				}
			}
		}
		return text(rows, pn, rn, new String[] { "user", "id", "score", "content", "time", "nickname" });
	}

	/**
	 * tp=41_2: adds the comment on POI nid (state 1, or -1 for an unknown POI or no text). A
	 * signed-in uid earns 2 points (score state 1). fieldCount sits at [4] in this reply.
	 */
	static String addComment(Map<String, String> q, String content) {
		int state = -1, centState = 0, cent = 0;
		String nid = q.get("nid");
		if (content != null && !content.isEmpty() && nid != null && POIS.stream().anyMatch(p -> p[0].equals(nid))) {
			String[] user = userByUid(q.get("uid"));
			String name = user != null ? user[0] : q.get("un") != null ? q.get("un") : q.get("imei");
			COMMENTS.add(new String[] { nid, name, user != null ? user[2] : "", "" + Float.parseFloat(q.get("scr")),
					content.replace('|', ' '), new SimpleDateFormat("yyyyMMddHHmm").format(new Date()),
					user != null ? user[3] : "" });
			state = 1;
			if (user != null) {
				centState = 1;
				cent = 2;
				user[4] = "" + (num(user[4], 0) + cent);
			}
		}
		return "|$#|1|1|3|state|scoreState|score|" + state + "|" + centState + "|" + cent + "|";
	}

	/**
	 * tp=41_3: by user name and password, or (automatic logon) by uid and the encrypted password
	 * that an earlier logon returned. State 1, -1 unknown user, -2 wrong password.
	 */
	static String logon(String un, String pwd, String uid) {
		String[] user = un != null && !un.isEmpty() ? USERS.get(un) : userByUid(uid);
		String[] f = { "-1", un == null ? "" : un, "", "", "", "", "0", "0", "", "0" };
		if (user != null) {
			boolean ok = un != null && !un.isEmpty() ? user[1].equals(pwd) : md5(user[1]).equals(pwd);
			f = new String[] { ok ? "1" : "-2", user[0], "", "", "", "", "0", "0", "", "0" };
			if (ok) {
				String now = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
				f = new String[] { "1", user[0], user[1], md5(user[1]), user[3], user[5].isEmpty() ? now : user[5],
						user[4], "" + commentsBy(user[3]), user[2], "0" };
				user[5] = now;
			}
		}
		return text(Collections.singletonList(f), 1, 1, new String[] { "state", "user", "pwd", "encpwd", "uid", "last",
				"score", "comments", "nickname", "added" });
	}

	/** tp=41_4: state 1 with the new user, -3 when the name is taken. */
	static String register(String un, String pwd, String nick) {
		String[] user;
		synchronized (USERS) {
			user = USERS.containsKey(un) ? null : addUser(un, pwd, nick);
		}
		String[] f = user == null ? new String[] { "-3", un, "", "", "0", "", "", "0" }
				: new String[] { "1", user[0], user[1], user[3], user[4], user[2], "", "0" };
		return text(Collections.singletonList(f), 1, 1, new String[] { "state", "user", "pwd", "uid", "score", "nickname",
				"last", "comments" });
	}

	static String[] addUser(String un, String pwd, String nick) {
		String[] u = { un, pwd, nick == null ? "" : nick, "u" + (USERS.size() + 1), "0", "" };
		USERS.put(un, u);
		return u;
	}

	static String[] userByUid(String uid) {
		synchronized (USERS) {
			for (String[] u : USERS.values()) {
				if (u[3].equals(uid)) {
					return u;
				}
			}
		}
		return null;
	}

	static int commentsBy(String uid) {
		int n = 0;
		synchronized (COMMENTS) {
			for (String[] c : COMMENTS) {
				n += c[6].equals(uid) ? 1 : 0;
			}
		}
		return n;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- shared by RouteHandler ----

	/**
	 * The DataAnalysis text reply of page pn (rn rows): "|$#|state|total|pn|fieldCount|names|rows|".
	 * No row on the page gives state 0, the app's "nothing found".
	 */
	static String text(List<String[]> rows, int pn, int rn, String[] names) {
		int from = Math.min(rows.size(), Math.max(0, (pn - 1) * rn)), to = Math.min(rows.size(), from + rn);
		StringBuilder sb = new StringBuilder("|$#|" + (to - from) + "|" + rows.size() + "|" + pn + "|" + names.length + "|");
		for (String n : names) {
			sb.append(n).append('|');
		}
		for (String[] row : rows.subList(from, to)) {
			for (String f : row) {
				sb.append(f).append('|');
			}
		}
		return sb.toString();
	}

	/** The app's letter coding of a number (DataAnalysis.getEncryptNum). */
	static String enc(int n) {
		String s = String.format("%8d", n).replace(' ', '0');
		StringBuilder sb = new StringBuilder();
		for (char ch : s.toCharArray()) {
			sb.append("abefnmklgh".charAt(ch - '0'));
		}
		return sb.toString();
	}

	/** Inverse of enc (DataAnalysis.getLocationNum). */
	static int dec(String s) {
		int n = 0;
		for (char ch : s.toCharArray()) {
			n = n * 10 + "abefnmklgh".indexOf(ch);
		}
		return n;
	}

	static String loc(int lon, int lat) {
		return enc(lon) + "," + enc(lat);
	}

	static String loc(String lon, String lat) {
		return loc(num(lon, 0), num(lat, 0));
	}

	/** A letter-coded "lon,lat". */
	static int[] point(String s) {
		String[] p = s.split(",");
		return new int[] { dec(p[0]), dec(p[1]) };
	}

	/** A plain "lon,lat" of the data files. */
	static int[] point2(String s) {
		String[] p = s.split(",");
		return new int[] { num(p[0], 0), num(p[1], 0) };
	}

	/** Metres between two points in degrees x 1E5. */
	static int dist(int lon1, int lat1, int lon2, int lat2) {
		double dx = (lon2 - lon1) * 1.11319 * Math.cos(Math.toRadians(lat1 / 1e5)), dy = (lat2 - lat1) * 1.11319;
		return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
	}

	static int dist(int[] p, String lon, String lat) {
		return dist(p[0], p[1], num(lon, 0), num(lat, 0));
	}

	/** Compass direction (东, 东北, ...) from the first point to the second. */
	static String direction(int lon1, int lat1, int lon2, int lat2) {
		double a = Math.toDegrees(Math.atan2((lat2 - lat1) * 1.0, (lon2 - lon1) * Math.cos(Math.toRadians(lat1 / 1e5))));
		String[] names = { "东", "东北", "北", "西北", "西", "西南", "南", "东南" };
		return names[(int) Math.round((a + 360) / 45) % 8];
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static String decode(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}

	/** The fields of an application/x-www-form-urlencoded body. */
	static Map<String, String> form(byte[] body) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** The tab-separated rows of a data file, without blank and '#' lines. */
	static List<String[]> read(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(new File(new File(StubServer.DATA, "search"), name).toPath(),
					StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\t", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}
}
