/*
 * Stand-in for the map tile servers (part of StubServer):
 *  - vector tiles  /kvf/?...&zm=<level>&x=<gridX>&y=<gridY>: the roads, areas and POIs of
 *    stubs/data/tiles/map.txt that fall in the cell (areas clamped, roads clipped to it), encoded on request in the record format that
 *    vector/VectorTile parses, packed in a ZIP as TileLoader.unzip unpacks;
 *  - the data version  /kvf/?...&q=ver: the data set's number (its "version" line);
 *  - traffic tiles  /mobile/cn/<resolution>/<name>.png: a plain PNG of resolution x resolution
 *    pixels with a band in the data's traffic colour.
 */
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class TileHandler implements HttpHandler {
	/** Cell size per level in degrees, as the app's MapDataConfig.GRID_SIZES. */
	private static final double[] GRID_SIZES = { 0.002, 0.010, 0.010, 0.01, 0.04, 0.04, 0.2, 0.2, 1.0, 1.0,
			4.0, 4.0, 20.0, 20.0, 20.0 };
	/**
	 * The coarsest view level drawn from each cell level, as MapDataConfig.MAX_VIEW_ZOOM_LEVELS. At
	 * view level v the app shows the POIs whose record level lies in v..MAX_VIEW_ZOOM_LEVELS[v], so
	 * POIs carry this level to show at every view level of their cell.
	 */
	private static final int[] MAX_LEVELS = { 3, 3, 3, 3, 5, 5, 7, 7, 9, 9, 11, 11, 14, 14, 14 };
	/** Points of a tile run from 0 to 250 across a cell (TileData.defaultCapacity). */
	private static final int SPAN = 250;

	private static final File FILE = new File(StubServer.DATA, "tiles/map.txt");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		List<String> lines = Files.readAllLines(FILE.toPath(), StandardCharsets.UTF_8);
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/mobile/")) {
			StubServer.reply(ex, 200, trafficTile(lines, path));
			return;
		}
		Map<String, String> q = StubServer.query(ex);
		if ("ver".equals(q.get("q"))) {
			StubServer.reply(ex, value(lines, "version"));
			return;
		}
		int zm = Integer.parseInt(q.get("zm"));
		int x = Integer.parseInt(q.get("x"));
		int y = Integer.parseInt(q.get("y"));
		byte[] records = encodeTile(lines, zm, x, y);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry(zm + "_" + x + "_" + y));
		zip.write(records);
		zip.closeEntry();
		zip.close();
		StubServer.reply(ex, 200, out.toByteArray());
	}

	private static String value(List<String> lines, String key) {
		for (String line : lines) {
			if (line.startsWith(key + " ")) {
				return line.substring(key.length() + 1).trim();
			}
		}
		throw new IllegalStateException("no " + key + " in " + FILE);
	}

	/** The records of cell (x, y) at level zm: one record of areas, one of roads, one of POIs. */
	static byte[] encodeTile(List<String> lines, int zm, int x, int y) throws IOException {
		double size = GRID_SIZES[zm] * 100000;
		double left = x * size;
		double bottom = y * size;
		ByteArrayOutputStream areas = new ByteArrayOutputStream();
		ByteArrayOutputStream roads = new ByteArrayOutputStream();
		ByteArrayOutputStream pois = new ByteArrayOutputStream();
		for (String line : lines) {
			String[] f = line.split(";");
			if (line.startsWith("area;")) {
				int[][] pts = toTile(f[3], left, bottom, size);
				if (pts != null) {
					areas.write(new byte[] { 0, (byte) Integer.parseInt(f[1]), 0, (byte) pts.length });
					writePoints(areas, pts);
				}
			} else if (line.startsWith("road;")) {
				int style = Integer.parseInt(f[2]) << 4 | Integer.parseInt(f[3]);
				for (int[][] pts : clipLine(f[5], left, bottom, size)) {
					roads.write(new byte[] { 0, (byte) Integer.parseInt(f[1]), (byte) style, (byte) pts.length });
					writePoints(roads, pts);
					writeText(roads, f[4]);
				}
			} else if (line.startsWith("poi;")) {
				int[][] pts = toTile(f[3], left, bottom, size);
				if (pts != null && inside(f[3], left, bottom, size)) {
					pois.write(new byte[] { 0, 0, (byte) Integer.parseInt(f[1]), (byte) pts[0][1], (byte) pts[0][0] });
					writeText(pois, f[2]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		record(out, 2, zm, zm, areas);
		record(out, 0x11, zm, zm, roads);
		record(out, 0, zm, MAX_LEVELS[zm], pois);
		return out.toByteArray();
	}

	/** Record header: flags (type, high nibble = items carry text), lowLevel, level, LE16 length. */
	private static void record(ByteArrayOutputStream out, int flags, int lowLevel, int level, ByteArrayOutputStream items) {
		if (items.size() == 0) {
			return;
		}
		out.write(flags);
		out.write(lowLevel);
		out.write(level);
		out.write(items.size() & 0xFF);
		out.write(items.size() >> 8);
		out.write(items.toByteArray(), 0, items.size());
	}

	/** Points as (y, x) byte pairs. */
	private static void writePoints(ByteArrayOutputStream out, int[][] pts) {
		for (int[] p : pts) {
			out.write(p[1]);
			out.write(p[0]);
		}
	}

	/** A length byte and UTF-16LE text (length 0 = no text). */
	private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_16LE);
		out.write(b.length);
		out.write(b);
	}

	/**
	 * The points in tile units {x, y}, clamped to the cell; null when their bounding box misses
	 * the cell.
	 */
	private static int[][] toTile(String points, double left, double bottom, double size) {
		String[] p = points.trim().split(" ");
		int[][] pts = new int[p.length][];
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < p.length; i++) {
			String[] c = p[i].split(",");
			double lon = Double.parseDouble(c[0]);
			double lat = Double.parseDouble(c[1]);
			minX = Math.min(minX, lon);
			maxX = Math.max(maxX, lon);
			minY = Math.min(minY, lat);
			maxY = Math.max(maxY, lat);
			pts[i] = new int[] { clamp((lon - left) * SPAN / size), clamp((lat - bottom) * SPAN / size) };
		}
		if (maxX < left || minX > left + size || maxY < bottom || minY > bottom + size) {
			return null;
		}
		return pts;
	}

	/** The parts of a line that lie in the cell, in tile units {x, y} (Liang-Barsky per segment). */
	private static List<int[][]> clipLine(String points, double left, double bottom, double size) {
		String[] p = points.trim().split(" ");
		List<int[][]> parts = new ArrayList<int[][]>();
		List<int[]> part = new ArrayList<int[]>();
		for (int i = 1; i < p.length; i++) {
			double[] a = tileUnits(p[i - 1], left, bottom, size);
			double[] b = tileUnits(p[i], left, bottom, size);
			double dx = b[0] - a[0], dy = b[1] - a[1];
			double t0 = 0, t1 = 1;
			double[] pq = { -dx, a[0], dx, SPAN - a[0], -dy, a[1], dy, SPAN - a[1] };
			for (int k = 0; k < 8 && t0 <= t1; k += 2) {
				if (pq[k] == 0) {
					t1 = pq[k + 1] < 0 ? -1 : t1;
				} else if (pq[k] < 0) {
					t0 = Math.max(t0, pq[k + 1] / pq[k]);
				} else {
					t1 = Math.min(t1, pq[k + 1] / pq[k]);
				}
			}
			if (t0 > t1) {
				continue;
			}
			int[] from = { clamp(a[0] + t0 * dx), clamp(a[1] + t0 * dy) };
			int[] to = { clamp(a[0] + t1 * dx), clamp(a[1] + t1 * dy) };
			if (part.isEmpty() || !java.util.Arrays.equals(part.get(part.size() - 1), from) || t0 > 0) {
				if (part.size() > 1) {
					parts.add(part.toArray(new int[0][]));
				}
				part = new ArrayList<int[]>();
				part.add(from);
			}
			part.add(to);
		}
		if (part.size() > 1) {
			parts.add(part.toArray(new int[0][]));
		}
		return parts;
	}

	private static double[] tileUnits(String point, double left, double bottom, double size) {
		String[] c = point.split(",");
		return new double[] { (Double.parseDouble(c[0]) - left) * SPAN / size, (Double.parseDouble(c[1]) - bottom) * SPAN / size };
	}

	private static boolean inside(String point, double left, double bottom, double size) {
		String[] c = point.trim().split(",");
		double lon = Double.parseDouble(c[0]);
		double lat = Double.parseDouble(c[1]);
		return lon >= left && lon < left + size && lat >= bottom && lat < bottom + size;
	}

	private static int clamp(double v) {
		return (int) Math.round(Math.max(0, Math.min(SPAN, v)));
	}

	/** A transparent square PNG, as wide as the resolution folder of the path, with one band. */
	private static byte[] trafficTile(List<String> lines, String path) throws IOException {
		// The path starts with MapConfig2.mobilePath, "/mobile/cn/<resolution>/".
		int size = Integer.parseInt(path.split("/")[3]);
		Color color = new Color(Integer.parseInt(value(lines, "traffic"), 16));
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		for (int yy = size / 2 - 3; yy < size / 2 + 3; yy++) {
			for (int xx = 0; xx < size; xx++) {
				img.setRGB(xx, yy, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
