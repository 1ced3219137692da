/*
 * Stand-in for the app's route servers (paths route/ and bus/ on wireless.routes.example,
 * maps.example and wireless.example): tp=6_1 drive (st 0-2) and walk (st=3) routes along the
 * roads of stubs/data/search/roads.txt, as the bytes DataAnalysis.getREQ_DRIVE_DETAIL reads;
 * tp=7_1 bus changes between two points from the lines of buslines.txt and tp=7_2 the detail of
 * one change, in the text layouts of getREQ_BUSCHANGE_LIST and getREQ_BUSCHANGE_DETAIL2.
 * Drive st=1 takes the shortest way, st 0 and 2 the fastest by the roads' speeds; the bus
 * preference ltp does not change the answer.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class RouteHandler implements HttpHandler {

	/** Scale of the route's point steps (one step = routeCode x 1E-5 degrees). */
	static final int ROUTE_CODE = 5;
	/** Farthest walk to a road or a bus stop, metres. */
	static final int REACH = 3000, WALK = 1500;
	/**
	 * Units of 1E-5 degrees east-west (SCALES) and north-south (SCALES_ALT) that 300 px span at levels
	 * 0.. (maps/util/MapConfig2's scale tables, as maps/Projection uses them); the app has 0-13.
	 */
	static final int[] SCALES = { 4500000, 2000000, 1000000, 500000, 250000, 100000, 50000, 25000, 10000, 5000, 2500,
			1000, 500, 250 }, SCALES_ALT = { 3600000, 1600000, 800000, 400000, 200000, 80000, 40000, 20000, 8000, 4000,
			2000, 800, 400, 200 };
	/** Width in px of the side panel (route, search ...) that the map shares the screen with. */
	static final int PANEL = 360;

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = StubServer.query(ex);
		String tp = q.get("tp");
		int[] ends = q.containsKey("q") ? ends(q.get("q")) : null;
		int wi = SearchHandler.num(q.get("wi"), 800), he = SearchHandler.num(q.get("he"), 480);
		if ("6_1".equals(tp)) {
			int st = SearchHandler.num(q.get("st"), 0);
			StubServer.reply(ex, 200, drive(ends, st == 3 ? 5 : 0, st == 1 || st == 3, wi, he));
		} else if ("7_1".equals(tp)) {
			List<String[]> rows = new ArrayList<String[]>();
			for (List<Object[]> plan : busPlans(ends, q.get("ct"))) {
				StringBuilder name = new StringBuilder(), ls = new StringBuilder();
				for (Object[] leg : plan) {
					String[] line = (String[]) leg[0];
					List<String[]> stops = stops(line);
					name.append(name.length() > 0 ? "->" : "").append(line[0]);
					ls.append(ls.length() > 0 ? ";" : "").append(line[0]).append('@')
							.append(stops.get((Integer) leg[1])[0]).append(',').append(stops.get((Integer) leg[2])[0]);
				}
				rows.add(new String[] { name.toString(), String.format(java.util.Locale.ROOT, "%.2f", planMetres(ends, plan) / 1000.0),
						"&ls=" + ls + "&q=" + q.get("q") });
			}
			StubServer.reply(ex, SearchHandler.text(rows, 1, rows.size(), new String[] { "name", "distance", "link" }));
		} else if ("7_2".equals(tp)) {
			StubServer.reply(ex, busDetail(ends, q.get("ls"), wi, he));
		} else {
			StubServer.reply(ex, 404, new byte[0]);
		}
	}

	/** "lon,lat;lon,lat" letter-coded: start and end. */
	static int[] ends(String s) {
		String[] p = s.split(";");
		int[] a = SearchHandler.point(p[0]), b = SearchHandler.point(p[1]);
		return new int[] { a[0], a[1], b[0], b[1] };
	}

	/**
	 * The route between the two ends along the roads (shortest, or fastest by the roads' speeds),
	 * as getREQ_DRIVE_DETAIL reads it: one segment per road, turns between them. walkSpeed > 0
	 * times every road at that speed (km/h). No road near an end gives a 7-byte reply that holds
	 * no route.
	 */
	static byte[] drive(int[] e, int walkSpeed, boolean shortest, int wi, int he) throws IOException {
		// The graph: road points are nodes, roads meet where they share a point.
		Map<String, List<Object[]>> edges = new HashMap<String, List<Object[]>>();
		for (String[] r : SearchHandler.ROADS) {
			String[] pts = r[2].split(";");
			for (int i = 1; i < pts.length; i++) {
				edge(edges, pts[i - 1], pts[i], r);
				edge(edges, pts[i], pts[i - 1], r);
			}
		}
		String from = nearest(edges, e[0], e[1]), to = nearest(edges, e[2], e[3]);
		if (from == null || to == null) {
			return new byte[7];
		}
		// Dijkstra by metres or by seconds.
		Map<String, Double> cost = new HashMap<String, Double>();
		Map<String, Object[]> via = new HashMap<String, Object[]>();
		List<String> open = new ArrayList<String>();
		cost.put(from, 0.0);
		open.add(from);
		while (!open.isEmpty()) {
			String n = open.get(0);
			for (String o : open) {
				n = cost.get(o) < cost.get(n) ? o : n;
			}
			open.remove(n);
			for (Object[] ed : edges.get(n)) {
				String m = (String) ed[0];
				String[] road = (String[]) ed[1];
				int[] a = SearchHandler.point2(n), b = SearchHandler.point2(m);
				double c = cost.get(n) + SearchHandler.dist(a[0], a[1], b[0], b[1])
						/ (shortest ? 1 : SearchHandler.num(road[1], 30) / 3.6);
				if (!cost.containsKey(m) || c < cost.get(m)) {
					cost.put(m, c);
					via.put(m, new Object[] { n, road });
					open.add(m);
				}
			}
		}
		if (!cost.containsKey(to)) {
			return new byte[7];
		}
		// Segments: runs of one road, as {road, points}; the ends join the first and last.
		List<Object[]> segs = new ArrayList<Object[]>();
		for (String n = to; via.containsKey(n); n = (String) via.get(n)[0]) {
			String[] road = (String[]) via.get(n)[1];
			if (segs.isEmpty() || segs.get(0)[0] != road) {
				segs.add(0, new Object[] { road, new ArrayList<int[]>(Collections.singletonList(SearchHandler.point2(n))) });
			}
			pts(segs.get(0)).add(0, SearchHandler.point2((String) via.get(n)[0]));
		}
		if (segs.isEmpty()) {
			segs.add(new Object[] { new String[] { "", "30", "" }, new ArrayList<int[]>() });
		}
		pts(segs.get(0)).add(0, new int[] { e[0], e[1] });
		pts(segs.get(segs.size() - 1)).add(new int[] { e[2], e[3] });

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		int allDis = 0, allTime = 0;
		for (int i = 0; i < segs.size(); i++) {
			String[] road = (String[]) segs.get(i)[0];
			List<int[]> p = pts(segs.get(i));
			int dis = 0;
			for (int k = 1; k < p.size(); k++) {
				dis += SearchHandler.dist(p.get(k - 1)[0], p.get(k - 1)[1], p.get(k)[0], p.get(k)[1]);
			}
			int time = (int) (dis / ((walkSpeed > 0 ? walkSpeed : SearchHandler.num(road[1], 30)) / 3.6));
			allDis += dis;
			allTime += time;
			boolean last = i == segs.size() - 1;
			String next = last ? "" : ((String[]) segs.get(i + 1)[0])[0];
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			DataOutputStream s = new DataOutputStream(sb);
			s.writeInt(dis);
			s.writeInt(time);
			s.writeInt(0); // velocity
			s.writeInt(0); // reserved
			s.writeByte(last ? 3 : 0); // msgType: 0 "进入" the next road, 3 arrived
			s.writeByte(i == 0 && p.size() > 2 ? heading(p.get(1), p.get(2)) : heading(p.get(0), p.get(1))); // along the road
			s.writeByte(0); // ratio
			s.writeByte(last ? 0 : turn(p.get(p.size() - 2), p.get(p.size() - 1), pts(segs.get(i + 1)).get(1)));
			s.writeInt(0); // nDrivingSection
			s.writeInt(0); // routePreview
			for (String name : new String[] { road[0], next }) {
				byte[] b = name.getBytes(StandardCharsets.UTF_8);
				s.writeByte(b.length);
				s.write(b);
			}
			// The first point, then signed byte steps of ROUTE_CODE; long legs take several steps.
			List<int[]> steps = new ArrayList<int[]>();
			int[] at = p.get(0).clone();
			for (int k = 1; k < p.size(); k++) {
				int[] t = p.get(k);
				int n = (int) Math.ceil(Math.max(Math.abs(t[0] - at[0]), Math.abs(t[1] - at[1])) / (126.0 * ROUTE_CODE));
				for (int j = 1; j <= n; j++) {
					int dx = Math.round((t[0] - at[0]) / (float) (n - j + 1) / ROUTE_CODE);
					int dy = Math.round((t[1] - at[1]) / (float) (n - j + 1) / ROUTE_CODE);
					steps.add(new int[] { dx, dy });
					at[0] += dx * ROUTE_CODE;
					at[1] += dy * ROUTE_CODE;
				}
			}
			s.writeShort(steps.size() + 1);
			s.writeInt(p.get(0)[0]);
			s.writeInt(p.get(0)[1]);
			for (int[] st : steps) {
				s.writeByte(st[0]);
				s.writeByte(st[1]);
			}
			out.writeShort(sb.size());
			out.write(sb.toByteArray());
		}
		List<int[]> all = new ArrayList<int[]>();
		for (Object[] sg : segs) {
			all.addAll(pts(sg));
		}
		int[] box = box(all);
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(head);
		h.writeByte(0);
		h.writeByte(0);
		h.writeInt(37 + body.size()); // length of the reply
		h.writeByte(0);
		h.writeByte(ROUTE_CODE);
		h.writeByte(0); // id
		h.writeByte(walkSpeed > 0 ? 1 : 0); // roadform
		h.writeInt(allDis);
		h.writeInt(allTime);
		h.writeInt(box[2] - box[0]); // extent
		h.writeInt(box[3] - box[1]);
		h.writeInt((box[1] + box[3]) / 2); // centre lat, lon
		h.writeInt((box[0] + box[2]) / 2);
		h.writeByte(zoom(box, wi, he) + 1); // the app stores it minus 1
		h.writeShort(segs.size());
		h.write(body.toByteArray());
		return head.toByteArray();
	}

	@SuppressWarnings("unchecked")
	static List<int[]> pts(Object[] seg) {
		return (List<int[]>) seg[1];
	}

	static void edge(Map<String, List<Object[]>> edges, String a, String b, String[] road) {
		if (!edges.containsKey(a)) {
			edges.put(a, new ArrayList<Object[]>());
		}
		edges.get(a).add(new Object[] { b, road });
	}

	static String nearest(Map<String, List<Object[]>> edges, int lon, int lat) {
		String best = null;
		int bd = REACH;
		for (String n : edges.keySet()) {
			int[] p = SearchHandler.point2(n);
			if (SearchHandler.dist(lon, lat, p[0], p[1]) <= bd) {
				bd = SearchHandler.dist(lon, lat, p[0], p[1]);
				best = n;
			}
		}
		return best;
	}

	/**
	 * Degrees counter-clockwise from east, as RouteInfo.getHeading reads them. A signed byte holds
	 * -128..127 (232..127 after the app adds 360), so the west-facing headings in between are
	 * clamped to the nearest of those.
	 */
	static int heading(int[] a, int[] b) {
		int d = (int) Math.round(angle(a, b));
		d = (d + 360) % 360;
		return d <= 127 ? d : d >= 232 ? d - 360 : d < 180 ? 127 : -128;
	}

	static boolean same(int[] a, int[] b) {
		return a[0] == b[0] && a[1] == b[1];
	}

	static double angle(int[] a, int[] b) {
		return Math.toDegrees(Math.atan2(b[1] - a[1], (b[0] - a[0]) * Math.cos(Math.toRadians(a[1] / 1e5))));
	}

	/** RouteInfo.mTurnType index of the turn at b from a->b onto b->c: 0 straight, 1 left, 2 U-turn, 3 right. */
	static int turn(int[] a, int[] b, int[] c) {
		double d = (angle(b, c) - angle(a, b) + 540) % 360 - 180;
		return Math.abs(d) < 30 ? 0 : Math.abs(d) > 150 ? 2 : d > 0 ? 1 : 3;
	}

	/** min lon, min lat, max lon, max lat. */
	static int[] box(List<int[]> pts) {
		int[] b = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
		for (int[] p : pts) {
			b[0] = Math.min(b[0], p[0]);
			b[1] = Math.min(b[1], p[1]);
			b[2] = Math.max(b[2], p[0]);
			b[3] = Math.max(b[3], p[1]);
		}
		return b;
	}

	/** The deepest level at which the box fits the map beside the panel on a screen of wi x he px. */
	static int zoom(int[] box, int wi, int he) {
		int level = 0;
		while (level + 1 < SCALES.length && (box[2] - box[0]) * 300L <= SCALES[level + 1] * (long) (wi - PANEL)
				&& (box[3] - box[1]) * 300L <= SCALES_ALT[level + 1] * (long) he) {
			level++;
		}
		return level;
	}

	/** The stops of a line as {name, lon, lat}. */
	static List<String[]> stops(String[] line) {
		List<String[]> list = new ArrayList<String[]>();
		for (String s : line[2].split(";")) {
			String[] st = s.split("@");
			String[] p = st[1].split(",");
			list.add(new String[] { st[0], p[0], p[1] });
		}
		return list;
	}

	static String[] line(String name) {
		for (String[] l : SearchHandler.LINES) {
			if (l[0].equals(name)) {
				return l;
			}
		}
		return null;
	}

	/** Metres along a line between two stop indexes. */
	static int ride(List<String[]> stops, int i, int j) {
		int m = 0;
		for (int k = Math.min(i, j); k < Math.max(i, j); k++) {
			m += SearchHandler.dist(at(stops, k), stops.get(k + 1)[1], stops.get(k + 1)[2]);
		}
		return m;
	}

	static int[] at(List<String[]> stops, int k) {
		return new int[] { SearchHandler.num(stops.get(k)[1], 0), SearchHandler.num(stops.get(k)[2], 0) };
	}

	/** Walks plus rides of a plan: legs {line, from stop, to stop}. */
	static int planMetres(int[] e, List<Object[]> plan) {
		List<String[]> first = stops((String[]) plan.get(0)[0]), last = stops((String[]) plan.get(plan.size() - 1)[0]);
		int m = SearchHandler.dist(new int[] { e[0], e[1] }, first.get((Integer) plan.get(0)[1])[1],
				first.get((Integer) plan.get(0)[1])[2])
				+ SearchHandler.dist(new int[] { e[2], e[3] }, last.get((Integer) plan.get(plan.size() - 1)[2])[1],
						last.get((Integer) plan.get(plan.size() - 1)[2])[2]);
		for (Object[] leg : plan) {
			m += ride(stops((String[]) leg[0]), (Integer) leg[1], (Integer) leg[2]);
		}
		return m;
	}

	/**
	 * Bus changes of the city's lines with stops within WALK of both ends: direct rides first, then
	 * changes at a stop two lines share, each the shortest per line (pair), at most five.
	 */
	static List<List<Object[]>> busPlans(int[] e, String city) {
		List<List<Object[]>> direct = new ArrayList<List<Object[]>>(), changes = new ArrayList<List<Object[]>>();
		List<String[]> lines = new ArrayList<String[]>();
		for (String[] l : SearchHandler.LINES) {
			if (city == null || city.isEmpty() || l[1].equals(city)) {
				lines.add(l);
			}
		}
		for (String[] a : lines) {
			List<Object[]> best = null;
			List<String[]> sa = stops(a);
			for (int i = 0; i < sa.size(); i++) {
				for (int j = 0; j < sa.size(); j++) {
					best = better(e, best, i != j ? new Object[][] { { a, i, j } } : null);
				}
			}
			if (best != null) {
				direct.add(best);
			}
			for (String[] b : lines) {
				List<String[]> sb = stops(b);
				best = null;
				for (int t = 0; a != b && t < sa.size(); t++) {
					for (int u = 0; u < sb.size(); u++) {
						for (int i = 0; sa.get(t)[0].equals(sb.get(u)[0]) && i < sa.size(); i++) {
							for (int j = 0; j < sb.size(); j++) {
								best = better(e, best, i != t && u != j ? new Object[][] { { a, i, t }, { b, u, j } } : null);
							}
						}
					}
				}
				if (best != null) {
					changes.add(best);
				}
			}
		}
		Collections.sort(direct, (x, y) -> planMetres(e, x) - planMetres(e, y));
		Collections.sort(changes, (x, y) -> planMetres(e, x) - planMetres(e, y));
		direct.addAll(changes);
		return direct.subList(0, Math.min(5, direct.size()));
	}

	/** The shorter of best and the plan, if the plan's walks are within WALK. */
	static List<Object[]> better(int[] e, List<Object[]> best, Object[][] legs) {
		if (legs == null) {
			return best;
		}
		List<Object[]> plan = java.util.Arrays.asList(legs);
		List<String[]> first = stops((String[]) legs[0][0]), last = stops((String[]) legs[legs.length - 1][0]);
		String[] on = first.get((Integer) legs[0][1]), off = last.get((Integer) legs[legs.length - 1][2]);
		if (SearchHandler.dist(new int[] { e[0], e[1] }, on[1], on[2]) > WALK
				|| SearchHandler.dist(new int[] { e[2], e[3] }, off[1], off[2]) > WALK) {
			return best;
		}
		return best == null || planMetres(e, plan) < planMetres(e, best) ? plan : best;
	}

	/**
	 * tp=7_2: the change named by ls ("line@on,off;line@on,off"): the walk to the first stop, the
	 * rides, the walk to the end, as text pieces and one relative path per walk and ride, then the
	 * centre, zoom and metres.
	 */
	static String busDetail(int[] e, String ls, int wi, int he) {
		List<String> text = new ArrayList<String>(), paths = new ArrayList<String>();
		List<int[]> all = new ArrayList<int[]>();
		int metres = 0;
		int[] here = { e[0], e[1] };
		String[] legs = ls == null || e == null ? new String[0] : ls.split(";");
		for (int k = 0; k < legs.length; k++) {
			String[] lg = legs[k].split("[@,]");
			String[] line = line(lg[0]);
			if (line == null || lg.length < 3) {
				return SearchHandler.text(new ArrayList<String[]>(), 1, 1, new String[] { "detail", "path", "link" });
			}
			List<String[]> stops = stops(line);
			int i = -1, j = -1;
			for (int s = 0; s < stops.size(); s++) {
				i = stops.get(s)[0].equals(lg[1]) ? s : i;
				j = stops.get(s)[0].equals(lg[2]) ? s : j;
			}
			if (i < 0 || j < 0) {
				return SearchHandler.text(new ArrayList<String[]>(), 1, 1, new String[] { "detail", "path", "link" });
			}
			int[] on = at(stops, i);
			if (k == 0 || !same(on, here)) {
				metres += walk(text, paths, all, here, on, lg[1]);
			}
			text.add((k == 0 ? "乘坐" : "换乘") + line[0]);
			List<int[]> ride = new ArrayList<int[]>();
			for (int s = i; s != j + Integer.signum(j - i); s += Integer.signum(j - i)) {
				ride.add(at(stops, s));
			}
			paths.add(path(ride));
			all.addAll(ride);
			metres += ride(stops, i, j);
			text.add("到" + lg[2] + "下车");
			here = at(stops, j);
		}
		if (legs.length == 0) {
			return SearchHandler.text(new ArrayList<String[]>(), 1, 1, new String[] { "detail", "path", "link" });
		}
		metres += walk(text, paths, all, here, new int[] { e[2], e[3] }, "终点");
		int[] box = box(all);
		String link = "&ls=" + ls + "&q=" + SearchHandler.loc(e[0], e[1]) + ";" + SearchHandler.loc(e[2], e[3]);
		return "|$#|1|1|1|3|detail|path|link|" + String.join(",", text) + "|" + String.join("@", paths) + "|" + link + "|"
				+ SearchHandler.loc((box[0] + box[2]) / 2, (box[1] + box[3]) / 2) + "|" + (zoom(box, wi, he) + 1) + "|" + metres
				+ "|";
	}

	static int walk(List<String> text, List<String> paths, List<int[]> all, int[] a, int[] b, String to) {
		int m = SearchHandler.dist(a[0], a[1], b[0], b[1]);
		text.add("步行" + m + "米到" + to);
		List<int[]> p = new ArrayList<int[]>();
		p.add(a);
		p.add(b);
		paths.add(path(p));
		all.addAll(p);
		return m;
	}

	/** "lon,lat;dlon,dlat;..." with plain numbers: the first point, then steps. */
	static String path(List<int[]> pts) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < pts.size(); k++) {
			int[] p = pts.get(k), o = k == 0 ? new int[2] : pts.get(k - 1);
			sb.append(k == 0 ? "" : ";").append(p[0] - o[0]).append(',').append(p[1] - o[1]);
		}
		return sb.toString();
	}
}
