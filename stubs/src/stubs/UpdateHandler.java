/*
 * Stand-in for the app-update server (update.example/map/android/pad/) that UpdateProcess asks.
 * version.jsp describes the package in stubs/data/update (version.txt + <name>.apk); <name>.bin is
 * that package as the update file: u16 length + UTF-8 version, then the package bytes, the layout
 * that UpdateProcess.getLocalBinVersion and MapViewActivity.installApk read.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class UpdateHandler implements HttpHandler {

	private static final String PREFIX = "/map/android/pad/";
	private static final File DIR = new File(StubServer.DATA, "update");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(PREFIX.length());
		File apk = findPackage();
		if (apk == null) {
			StubServer.reply(ex, 404, new byte[0]);
		} else if (name.equals("version.jsp")) {
			StubServer.reply(ex, 200, version(ex, apk));
		} else if (name.equals(baseName(apk) + ".bin")) {
			StubServer.reply(ex, 200, updateFile(apk));
		} else {
			StubServer.reply(ex, 404, new byte[0]);
		}
	}

	private static File findPackage() {
		File[] files = DIR.listFiles((dir, n) -> n.endsWith(".apk"));
		return files == null || files.length == 0 ? null : files[0];
	}

	private static String baseName(File apk) {
		return apk.getName().substring(0, apk.getName().length() - 4);
	}

	private static String versionOf() throws IOException {
		return new String(Files.readAllBytes(new File(DIR, "version.txt").toPath()), "UTF-8").trim();
	}

	/** u16 length + UTF-8 version, then the package. */
	private static byte[] updateFile(File apk) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		byte[] version = versionOf().getBytes("UTF-8");
		out.writeShort(version.length);
		out.write(version);
		out.write(Files.readAllBytes(apk.toPath()));
		return buf.toByteArray();
	}

	/**
	 * 2 bytes, u32 size of the update file, 11 bytes, u8 entry count, then per entry u16 length,
	 * 1 byte and UTF-8 text: [0] the package's name, [1] its version, [2] the update file's URL.
	 */
	private static byte[] version(HttpExchange ex, File apk) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		String[] entries = { baseName(apk), versionOf(),
				"http://" + (host == null ? "update.example" : host) + PREFIX + baseName(apk) + ".bin" };
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeShort(0);
		out.writeInt(updateFile(apk).length);
		out.write(new byte[11]);
		out.writeByte(entries.length);
		for (String e : entries) {
			byte[] b = e.getBytes("UTF-8");
			out.writeShort(b.length);
			out.writeByte(0);
			out.write(b);
		}
		return buf.toByteArray();
	}
}
