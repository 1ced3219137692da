/*
 * Part of the stand-in server (StubServer).
 */
package stubs;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class SearchHandler implements HttpHandler {
	@Override
	public void handle(HttpExchange ex) throws IOException {
		StubServer.reply(ex, 404, new byte[0]);
	}
}
