/*
 * Stand-in for the module catalogue server (Configs.UPDATE_ADDRESS_APP, getAppList.jsp), the
 * module downloads (<id>.atb) and the modules' own data requests, all under /map/android/update/.
 * The catalogue lists what stubs/data/modules/catalogue-<prj>.txt names; each .atb is built on
 * request from the plain description stubs/data/modules/<id>.txt, in the binary layout the app's
 * dynamic engine reads (MDynamicListActivity.loadData, MDynamicActivity.initIntent and friends,
 * MDynamicTabActivity.onCreate, ParamsManager). data.jsp answers from data-<set>.txt.
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class ModuleHandler implements HttpHandler {
	private static final File DIR = new File(StubServer.DATA, "modules");
	private static final String APP_URL = "http://datamobile.ellaza.com/map/android/update/app/";

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StubServer.query(ex);
		StubServer.body(ex);
		if (path.endsWith("/getAppList.jsp")) {
			StubServer.reply(ex, 200, catalogue(q.get("prj")));
		} else if (path.endsWith(".atb")) {
			String id = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
			File f = new File(DIR, id + ".txt");
			if (!id.matches("\\d+") || !f.isFile()) {
				StubServer.reply(ex, 404, new byte[0]);
				return;
			}
			StubServer.reply(ex, 200, new Module(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)).build());
		} else if (path.endsWith("/data.jsp")) {
			StubServer.reply(ex, data(q.get("set"), q.get("city")));
		} else {
			StubServer.reply(ex, 404, new byte[0]);
		}
	}

	/**
	 * u16 count; per module u32 len + version, u32 id, u32 len + URL. A catalogue saying
	 * "expired" answers count 0 then 1 (the software is too old for any module).
	 */
	private static byte[] catalogue(String prj) throws IOException {
		File f = new File(DIR, "catalogue-" + (prj == null ? "common" : prj) + ".txt");
		Out out = new Out();
		if (!f.isFile()) {
			out.u16(0).u16(0);
			return out.bytes();
		}
		List<String[]> apps = new ArrayList<String[]>();
		for (String line : lines(f)) {
			if (line.equals("expired")) {
				out.u16(0).u16(1);
				return out.bytes();
			}
			String id = line.split("\\s+")[1];
			String version = "";
			for (String l : lines(new File(DIR, id + ".txt"))) {
				if (l.startsWith("version ")) {
					version = l.substring(8).trim();
				}
			}
			apps.add(new String[] { id, version });
		}
		out.u16(apps.size());
		for (String[] app : apps) {
			out.str4(app[1]).u32(Integer.parseInt(app[0])).str4(APP_URL + app[0] + ".atb");
		}
		return out.bytes();
	}

	/** Rows of data-<set>.txt ("city;field;field...") for the city, fields joined by $ and rows by |. */
	private static String data(String set, String city) throws IOException {
		File f = new File(DIR, "data-" + set + ".txt");
		StringBuilder sb = new StringBuilder();
		if (set != null && set.matches("[a-z]+") && f.isFile()) {
			for (String line : lines(f)) {
				String[] fields = line.split(";", 2);
				if (city == null || city.isEmpty() || fields[0].equals(city)) {
					sb.append(sb.length() == 0 ? "" : "|").append(fields[1].replace(';', '$'));
				}
			}
		}
		return sb.toString();
	}

	/** The file's lines without blanks and # comments. */
	private static List<String> lines(File f) throws IOException {
		List<String> out = new ArrayList<String>();
		for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (!l.trim().isEmpty() && !l.trim().startsWith("#")) {
				out.add(l);
			}
		}
		return out;
	}

	/** Big-endian writer, as the app's ByteArrayUtil reads. */
	static class Out {
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

		Out u8(int v) {
			buf.write(v);
			return this;
		}

		Out u16(int v) {
			return u8(v >> 8).u8(v);
		}

		Out u32(int v) {
			return u16(v >> 16).u16(v);
		}

		Out raw(byte[] b) {
			buf.write(b, 0, b.length);
			return this;
		}

		Out str4(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			return u32(b.length).raw(b);
		}

		int size() {
			return buf.size();
		}

		byte[] bytes() {
			return buf.toByteArray();
		}
	}

	/**
	 * One module description. Lines (two-space indents nest views):
	 *   id / version / title / detail / icon RRGGBB / group parentId sort title / start record
	 *   screen name title...            a screen; the view lines that follow are its views
	 *   view Type id [key=value;]...    keys w, h (fill, wrap or a number), orient (v, h), text,
	 *                                   size, color, bg (RRGGBB), js (WebView script on),
	 *                                   jsname (script's name for the screen), html (@page name),
	 *                                   click / item (action run on click / row click)
	 *   rows name code:viewId:field...  a list row template; its views follow
	 *   action name js viewId url       runs url (javascript:...) in the WebView
	 *   return name next                the record a returned value (picked city) runs
	 *   tabs name title / tab title screen
	 *   page name ... end               HTML for a WebView; @record is replaced by its offset
	 */
	static class Module {
		private static final Map<String, Integer> CODES = new HashMap<String, Integer>();
		static {
			String[] names = { "LinearLayout", "RelativeLayout", "FrameLayout", "ScrollView", "TextView", "Button",
					"ImageView", "ListView", "ImageButton", "EditText", "GridView", "EditBox", "WebView",
					"ExpandableListView", "AdView", "AutoRunTextView", "SuggestView" };
			for (int i = 0; i < names.length; i++) {
				CODES.put(names[i], i + 1);
			}
		}

		private final Map<String, String> head = new HashMap<String, String>();
		private final List<List<String>> records = new ArrayList<List<String>>();
		private final Map<String, String> pages = new HashMap<String, String>();
		private Map<String, Integer> offsets = new HashMap<String, Integer>();

		Module(List<String> lines) {
			List<String> cur = null;
			StringBuilder page = null;
			String pageName = null;
			for (String line : lines) {
				if (page != null) {
					if (line.trim().equals("end")) {
						pages.put(pageName, page.toString());
						page = null;
					} else {
						page.append(line.trim()).append('\n');
					}
					continue;
				}
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				String key = line.trim().split("\\s+")[0];
				if (key.equals("page")) {
					pageName = line.trim().split("\\s+")[1];
					page = new StringBuilder();
				} else if (key.equals("screen") || key.equals("rows") || key.equals("action") || key.equals("return")
						|| key.equals("tabs")) {
					cur = new ArrayList<String>();
					cur.add(line.trim());
					records.add(cur);
				} else if (key.equals("view") || key.equals("tab")) {
					cur.add(line);
				} else {
					head.put(key, line.trim().substring(key.length()).trim());
				}
			}
		}

		/** Lays the file out until every offset stays where the previous pass put it. */
		byte[] build() throws IOException {
			byte[] file = null;
			for (int pass = 0; pass < 8; pass++) {
				Map<String, Integer> placed = new HashMap<String, Integer>();
				Out out = new Out();
				byte[] header = header();
				out.raw(header);
				for (List<String> rec : records) {
					placed.put(rec.get(0).split("\\s+")[1], out.size());
					out.raw(record(rec, out.size()));
				}
				file = out.bytes();
				int len = file.length;
				file[0] = (byte) (len >> 24);
				file[1] = (byte) (len >> 16);
				file[2] = (byte) (len >> 8);
				file[3] = (byte) len;
				if (placed.equals(offsets)) {
					break;
				}
				offsets = placed;
			}
			return file;
		}

		private int at(String name) {
			Integer o = offsets.get(name);
			return o == null ? 0 : o;
		}

		private byte[] header() throws IOException {
			Out out = new Out();
			byte[] version = head.get("version").getBytes(StandardCharsets.UTF_8);
			out.u32(0).raw(new byte[16]).u32(version.length).raw(version).raw(new byte[16 - version.length]);
			out.u32(Integer.parseInt(head.get("id")));
			out.str4(head.get("title"));
			byte[] icon = png(head.get("icon"));
			out.u32(icon.length).raw(icon);
			out.str4(head.get("detail"));
			String[] group = head.get("group").split("\\s+", 3);
			Out classify = new Out().u32(200).u32(Integer.parseInt(group[0])).u8(Integer.parseInt(group[1]));
			classify.str4(group[2]).u32(0);
			out.u32(classify.size()).raw(classify.bytes());
			String start = head.get("start");
			out.u32(at(start));
			boolean tabs = false;
			for (List<String> rec : records) {
				tabs |= rec.get(0).startsWith("tabs " + start + " ");
			}
			out.u8(tabs ? 1 : 0);
			return out.bytes();
		}

		private byte[] record(List<String> rec, int base) {
			String[] w = rec.get(0).split("\\s+", 3);
			Out out = new Out();
			if (w[0].equals("action")) {
				String[] a = rec.get(0).split("\\s+", 5);
				// 15: JavaScript; u32 next (none), then view code 13 (WebView), its id, the URL.
				out.u8(15).u32(-1).u8(13).u32(Integer.parseInt(a[3])).str4(pageText(a[4]));
			} else if (w[0].equals("return")) {
				// action 1, next record, data type 0 (the returned name and MAP_LOCATION).
				out.u8(1).u32(at(w[2].trim())).u8(0);
			} else if (w[0].equals("rows")) {
				String[] binds = w[2].trim().split("\\s+");
				out.u16(binds.length);
				for (String b : binds) {
					String[] p = b.split(":");
					out.u8(Integer.parseInt(p[0])).u32(Integer.parseInt(p[1])).u8(Integer.parseInt(p[2])).u8(0).u8(0);
				}
				out.raw(viewBlock(rec.subList(1, rec.size()), 2));
			} else if (w[0].equals("tabs")) {
				out.u8(0).u32(activityId(rec)).u8(1).u8(1).str4(w.length > 2 ? w[2] : "");
				for (int i = 0; i < 6; i++) {
					out.u32(0);
				}
				out.u8(rec.size() - 1);
				for (String tab : rec.subList(1, rec.size())) {
					String[] t = tab.trim().split("\\s+");
					byte[] title = t[1].getBytes(StandardCharsets.UTF_8);
					out.u16(title.length).raw(title).u32(0).u32(at(t[2]));
				}
			} else {
				// screen: skipped byte, activity id, title bar shown (1), not full screen (1),
				// title, then term data, views, actions, init, updates, menu offsets.
				List<String> views = rec.subList(1, rec.size());
				Out head = new Out().u8(0).u32(activityId(rec)).u8(1).u8(1).str4(w.length > 2 ? w[2] : "");
				int viewsAt = base + head.size() + 24;
				byte[] block = viewBlock(views, 0);
				out.raw(head.bytes()).u32(-1).u32(viewsAt).u32(viewsAt + block.length).u32(-1).u32(-1).u32(0);
				out.raw(block).raw(actions(views));
			}
			return out.bytes();
		}

		private int activityId(List<String> rec) {
			return 100 * (records.indexOf(rec) + 1);
		}

		/** The view lines as one root: u16 1, then the root with its children nested. */
		private byte[] viewBlock(List<String> views, int rootParams) {
			Out out = new Out().u16(1);
			out.raw(view(views, 0, rootParams));
			return out.bytes();
		}

		/** The view at index i and, nested, the lines indented under it. */
		private byte[] view(List<String> views, int i, int paramsType) {
			String line = views.get(i);
			int depth = indent(line);
			String[] w = line.trim().split("\\s+", 4);
			Map<String, String> attrs = attrs(w.length > 3 ? w[3] : "");
			Out out = new Out().u8(CODES.get(w[1])).u32(Integer.parseInt(w[2]));
			byte[] params = params(attrs, paramsType);
			out.u32(params.length).raw(params);
			List<Integer> events = new ArrayList<Integer>();
			if (attrs.containsKey("click")) {
				events.add(0);
			}
			if (attrs.containsKey("item")) {
				events.add(1);
			}
			out.u8(events.size());
			for (int e : events) {
				out.u8(e);
			}
			List<Integer> children = new ArrayList<Integer>();
			for (int j = i + 1; j < views.size() && indent(views.get(j)) > depth; j++) {
				if (indent(views.get(j)) == depth + 2) {
					children.add(j);
				}
			}
			if (children.isEmpty()) {
				out.u32(0);
			} else {
				// Children sit in a LinearLayout unless the parent is another kind of group.
				int childParams = CODES.get(w[1]) == 2 ? 1 : 0;
				Out nested = new Out().u16(children.size());
				for (int j : children) {
					nested.raw(view(views, j, childParams));
				}
				out.u32(nested.size()).raw(nested.bytes());
			}
			return out.bytes();
		}

		private static int indent(String line) {
			int n = 0;
			while (n < line.length() && line.charAt(n) == ' ') {
				n++;
			}
			return n;
		}

		private static Map<String, String> attrs(String s) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (String part : s.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					m.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
				}
			}
			return m;
		}

		/** ParamsManager's layout: type byte, u16 count, per entry type, mark, u32 value [, data]. */
		private byte[] params(Map<String, String> a, int type) {
			Out entries = new Out();
			int n = 0;
			for (Map.Entry<String, String> e : a.entrySet()) {
				String v = e.getValue();
				String k = e.getKey();
				if (k.equals("w") || k.equals("h")) {
					int size = v.equals("fill") ? 10001 : v.equals("wrap") ? -1 : Integer.parseInt(v);
					entries.u8(k.equals("w") ? 0x00 : 0x01).u8(0).u32(size);
				} else if (k.equals("orient")) {
					entries.u8(0x3A).u8(0).u32(v.equals("h") ? 0 : 1);
				} else if (k.equals("text") || k.equals("jsname") || k.equals("html")) {
					byte[] b = (k.equals("html") ? pageText(pages.get(v.substring(1))) : v).getBytes(StandardCharsets.UTF_8);
					entries.u8(k.equals("text") ? 0x30 : k.equals("jsname") ? 0x45 : 0x47).u8(1).u32(b.length).raw(b);
				} else if (k.equals("size")) {
					entries.u8(0x36).u8(0).u32(Integer.parseInt(v));
				} else if (k.equals("color") || k.equals("bg")) {
					entries.u8(k.equals("color") ? 0x31 : 0x1F).u8(1).u32(0xFF000000 | Integer.parseInt(v, 16));
				} else if (k.equals("js")) {
					entries.u8(0x44).u8(1).u32(1);
				} else {
					continue;
				}
				n++;
			}
			if (n == 0) {
				return new byte[0];
			}
			return new Out().u8(type).u16(n).raw(entries.bytes()).bytes();
		}

		/** Actions table: u16 views; per view code, id, item flag, u8 count, (event, offset)... */
		private byte[] actions(List<String> views) {
			Out out = new Out();
			int n = 0;
			for (String line : views) {
				String[] w = line.trim().split("\\s+", 4);
				Map<String, String> a = attrs(w.length > 3 ? w[3] : "");
				if (!a.containsKey("click") && !a.containsKey("item")) {
					continue;
				}
				out.u8(CODES.get(w[1])).u32(Integer.parseInt(w[2])).u8(0);
				out.u8(a.containsKey("click") && a.containsKey("item") ? 2 : 1);
				if (a.containsKey("click")) {
					out.u8(0).u32(at(a.get("click")));
				}
				if (a.containsKey("item")) {
					out.u8(1).u32(at(a.get("item")));
				}
				n++;
			}
			return new Out().u16(n).raw(out.bytes()).bytes();
		}

		/** Replaces @name with the named record's offset. */
		private String pageText(String text) {
			Matcher m = Pattern.compile("@([a-z]\\w*)").matcher(text);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(sb, offsets.containsKey(m.group(1)) ? String.valueOf(at(m.group(1))) : m.group());
			}
			m.appendTail(sb);
			return sb.toString();
		}

		/** A 16x16 PNG of one colour: the module's icon. */
		private static byte[] png(String rgb) throws IOException {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 16; y++) {
				for (int x = 0; x < 16; x++) {
					img.setRGB(x, y, Integer.parseInt(rgb, 16));
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		}
	}
}
