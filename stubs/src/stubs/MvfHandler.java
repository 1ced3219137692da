/*
 * Stand-in for the offline-data server (datamobile.example/map/mvf/) that RsfManager and
 * DownloadThread ask. getMvfList.jsp lists the .mvf files in stubs/data/mvf, each described from
 * its own header (version at 0, name length at 32, UTF-16LE name at 36, as MVFReader reads it);
 * <file>.mvf sends that file, from byte n on when asked "Range: bytes=n-".
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class MvfHandler implements HttpHandler {

	private static final String PREFIX = "/map/mvf/";
	private static final File DIR = new File(StubServer.DATA, "mvf");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(PREFIX.length());
		if (name.equals("getMvfList.jsp")) {
			StubServer.reply(ex, 200, list(ex));
			return;
		}
		File file = new File(DIR, name);
		if (!name.endsWith(".mvf") || name.contains("/") || !file.isFile()) {
			StubServer.reply(ex, 404, new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m == null || !m.find()) {
			StubServer.reply(ex, 200, data);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		if (from >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			StubServer.reply(ex, 416, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		StubServer.reply(ex, 206, Arrays.copyOfRange(data, from, data.length));
	}

	/**
	 * u16 count; per file u16 item size, then u16 + UTF-8 title, u16 + UTF-8 URL, u16 + UTF-8 file
	 * name, u32 size, u32 version, u32 file code (the version, as RsfManager.getInfo takes it).
	 */
	private static byte[] list(HttpExchange ex) throws IOException {
		File[] files = DIR.listFiles((dir, n) -> n.endsWith(".mvf"));
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		String host = ex.getRequestHeaders().getFirst("Host");
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeShort(files.length);
		for (File f : files) {
			byte[] head = Arrays.copyOf(Files.readAllBytes(f.toPath()), 100);
			ByteBuffer bb = ByteBuffer.wrap(head);
			int version = bb.getInt(0);
			String title = new String(head, 36, bb.getInt(32), "UTF-16LE");
			ByteArrayOutputStream itemBuf = new ByteArrayOutputStream();
			DataOutputStream item = new DataOutputStream(itemBuf);
			writeText(item, title);
			writeText(item, "http://" + (host == null ? "datamobile.example" : host) + PREFIX + f.getName());
			writeText(item, f.getName());
			item.writeInt((int) f.length());
			item.writeInt(version);
			item.writeInt(version);
			out.writeShort(itemBuf.size());
			itemBuf.writeTo(out);
		}
		return buf.toByteArray();
	}

	private static void writeText(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes("UTF-8");
		out.writeShort(b.length);
		out.write(b);
	}
}
