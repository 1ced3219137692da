/*
 * Stand-in for the app's servers, which can't be had here: one HTTP server on port 80 of the
 * address that the JVM's hosts file (stubs/hosts, -Djdk.net.hosts.file) gives the app's hosts.
 * Each handler computes its replies from the files in stubs/data.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	/** The folder of the stand-in's data. */
	public static final File DATA = new File(System.getProperty("stubs.data", "stubs/data"));

	private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<String, HttpHandler>();
	static {
		ROUTES.put("/search/", new SearchHandler());
		ROUTES.put("/channels/", new SearchHandler());
		ROUTES.put("/route/", new RouteHandler());
		ROUTES.put("/bus/", new RouteHandler());
		ROUTES.put("/kvf/", new TileHandler());
		ROUTES.put("/mobile/", new TileHandler());
		ROUTES.put("/map/android/pad/", new UpdateHandler());
		ROUTES.put("/map/mvf/", new MvfHandler());
		ROUTES.put("/ad/", new AdsHandler());
		ROUTES.put("/map/android/update/", new ModuleHandler());
		ROUTES.put("/echo/", new EchoHandler());
	}

	/**
	 * Starts the server once per JVM (test sandboxes load this class more than once) on port 80
	 * of the address that the hosts file gives the app's hosts.
	 */
	public static synchronized void start() throws IOException {
		if (System.getProperty("stubs.started") != null) {
			return;
		}
		InetAddress addr = InetAddress.getByName("maps.example");
		HttpServer server = HttpServer.create(new InetSocketAddress(addr, 80), 50);
		server.createContext("/", StubServer::dispatch);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		System.setProperty("stubs.started", addr.getHostAddress());
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			for (Map.Entry<String, HttpHandler> e : ROUTES.entrySet()) {
				if (path.startsWith(e.getKey())) {
					e.getValue().handle(ex);
					return;
				}
			}
			reply(ex, 404, new byte[0]);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, new byte[0]);
		}
	}

	/** The query's parameters, decoded as UTF-8; a repeated name keeps its last value. */
	public static Map<String, String> query(HttpExchange ex) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException e) {
				map.put(name, value);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return map;
	}

	public static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void reply(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	public static void reply(HttpExchange ex, String text) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		reply(ex, 200, text.getBytes("UTF-8"));
	}
}
