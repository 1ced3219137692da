/*
 * A test echo, standing in for nothing real: replies with the request's count on this server,
 * its method, the headers the app's requests carry and its body, one "name=value" per line.
 */
package stubs;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class EchoHandler implements HttpHandler {

	private static final String[] HEADERS = { "maptag", "Version", "IMEI", "User-Agent", "s_n" };
	private final AtomicInteger count = new AtomicInteger();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("count=").append(count.incrementAndGet()).append('\n');
		sb.append("method=").append(ex.getRequestMethod()).append('\n');
		for (String h : HEADERS) {
			sb.append(h).append('=').append(ex.getRequestHeaders().getFirst(h)).append('\n');
		}
		sb.append("body=").append(new String(StubServer.body(ex), "UTF-8")).append('\n');
		StubServer.reply(ex, sb.toString());
	}
}
