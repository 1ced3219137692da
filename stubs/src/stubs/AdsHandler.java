/*
 * Stand-in for the ad service (ads.example/ad/?...&tp=38_1) that ads/MAdDataManager asks: a plain
 * list of the ads in stubs/data/ads/ads.txt (all of them, or those whose keywords hold q), with the
 * settings of ads.properties in front, in the binary layout MAdDataManager parses. /ad/page/<id> is
 * the ad's link: a one-line page with its text.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class AdsHandler implements HttpHandler {

	private static final File DIR = new File(StubServer.DATA, "ads");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		List<String[]> ads = readAds();
		if (path.startsWith("/ad/page/")) {
			for (String[] ad : ads) {
				if (path.equals("/ad/page/" + ad[0])) {
					StubServer.reply(ex, ad[5]);
					return;
				}
			}
			StubServer.reply(ex, 404, new byte[0]);
			return;
		}
		Map<String, String> q = StubServer.query(ex);
		if (!"38_1".equals(q.get("tp"))) {
			StubServer.reply(ex, 404, new byte[0]);
			return;
		}
		String key = q.containsKey("q") ? q.get("q").trim() : "";
		int max = q.containsKey("rn") ? Integer.parseInt(q.get("rn")) : ads.size();
		List<String[]> chosen = new ArrayList<String[]>();
		for (String[] ad : ads) {
			if (chosen.size() < max && (key.isEmpty() || ("," + ad[4] + ",").contains("," + key + ","))) {
				chosen.add(ad);
			}
		}
		StubServer.reply(ex, 200, encode(chosen));
	}

	/** id|interval|opType|distance|keywords|text|icon|link, '#' lines skipped. */
	private static List<String[]> readAds() throws IOException {
		List<String[]> ads = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(DIR, "ads.txt").toPath())) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				ads.add(line.split("\\|", -1));
			}
		}
		return ads;
	}

	private static byte[] encode(List<String[]> ads) throws IOException {
		Properties p = new Properties();
		Reader r = new InputStreamReader(new FileInputStream(new File(DIR, "ads.properties")), "UTF-8");
		try {
			p.load(r);
		} finally {
			r.close();
		}
		String cs = p.getProperty("charset");
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeByte(ads.isEmpty() ? 0 : 1);
		if (ads.isEmpty()) {
			return buf.toByteArray();
		}
		out.writeByte(Integer.parseInt(p.getProperty("charsetIndex")));
		out.write(new byte[7]);
		writeBytes(out, p.getProperty("phone").getBytes(cs));
		out.writeByte(Integer.parseInt(p.getProperty("fontSize")));
		writeBytes(out, p.getProperty("font").getBytes(cs));
		out.writeInt(Integer.parseInt(p.getProperty("adHeight")));
		out.writeInt((int) Long.parseLong(p.getProperty("fontColor"), 16));
		out.writeInt(Integer.parseInt(p.getProperty("hideTime")));
		out.writeInt(Integer.parseInt(p.getProperty("freshTime")));
		out.writeInt((int) Long.parseLong(p.getProperty("bgColor"), 16));
		out.writeInt((int) Long.parseLong(p.getProperty("pressedColor"), 16));
		out.writeInt((int) Long.parseLong(p.getProperty("pressedFontColor"), 16));
		out.writeByte(Integer.parseInt(p.getProperty("animation")));
		writeBytes(out, Files.readAllBytes(new File(DIR, p.getProperty("background")).toPath()));
		out.write(new byte[16]);
		out.writeInt(ads.size());
		out.write(new byte[4]);
		for (String[] ad : ads) {
			out.writeInt(Integer.parseInt(ad[0]));
			out.writeInt(Integer.parseInt(ad[1]));
			out.writeByte(Integer.parseInt(ad[2]));
			out.write(new byte[2]);
			out.writeInt(Integer.parseInt(ad[3]));
			writeBytes(out, ad[5].getBytes(cs));
			writeBytes(out, Files.readAllBytes(new File(DIR, ad[6]).toPath()));
			writeBytes(out, ad[7].getBytes(cs));
			out.write(new byte[8]);
		}
		return buf.toByteArray();
	}

	private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		out.writeInt(b.length);
		out.write(b);
	}
}
